// Stand-in for the host's value interfaces (Niagara-style station framework): has a number.
package javax.baja.sys;

public interface BINumeric
  extends BIObject
{
}
