// Stand-in for the host's object model (Niagara-style station framework): an immutable value.
package javax.baja.sys;

public abstract class BSimple
  extends BValue
{
  public BValue newCopy(boolean exact) { return this; }
}
