// Stand-in for the host's history framework: what a full history does (only the value this code uses).
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BFullPolicy
  extends BSimple
{
  public static final BFullPolicy roll = new BFullPolicy();

  private BFullPolicy() {}
}
