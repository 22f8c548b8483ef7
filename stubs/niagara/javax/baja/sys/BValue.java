// Stand-in for the host's object model (Niagara-style station framework): a value a slot can hold.
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public BValue newCopy() { return newCopy(false); }

  public abstract BValue newCopy(boolean exact);
}
