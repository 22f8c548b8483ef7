// Stand-in for the host's history framework: the flags of a trend record (only the value this code uses).
package javax.baja.history;

import javax.baja.sys.BSimple;

public final class BTrendFlags
  extends BSimple
{
  public static final BTrendFlags DEFAULT = new BTrendFlags();

  private BTrendFlags() {}
}
