// Stand-in for the host's value interfaces (Niagara-style station framework): has an enum.
package javax.baja.sys;

public interface BIEnum
  extends BIObject
{
}
