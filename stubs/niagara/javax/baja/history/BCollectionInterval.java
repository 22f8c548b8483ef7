// Stand-in for the host's history framework: the collection interval of a history (only the value this code uses).
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BCollectionInterval
  extends BSimple
{
  public static final BCollectionInterval IRREGULAR = new BCollectionInterval();

  private BCollectionInterval() {}
}
