// Stand-in for the host's object model (Niagara-style station framework): an action added as a slot.
package javax.baja.sys;

public abstract class BAction
  extends BComplex
{
  public abstract BValue getParameterDefault();
  public abstract Type getParameterType();
  public abstract Type getReturnType();
  public abstract BValue invoke(BComponent target, BValue arg) throws Exception;
}
