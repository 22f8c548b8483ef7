// Stand-in for the host's value interfaces (Niagara-style station framework): has a boolean.
package javax.baja.sys;

public interface BIBoolean
  extends BIObject
{
}
