// Stand-in for the host's history framework: the capacity of a history (only the value this code uses).
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BCapacity
  extends BSimple
{
  public static final BCapacity UNLIMITED = new BCapacity();

  private BCapacity() {}
}
