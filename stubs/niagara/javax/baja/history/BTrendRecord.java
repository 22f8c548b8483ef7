// Stand-in for the host's history framework: a record of a value's trend (flags, status and a value slot).
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.Property;

public abstract class BTrendRecord
  extends BHistoryRecord
{
  public static final Property trendFlags = newProperty(0, BTrendFlags.DEFAULT, null);
  public void setTrendFlags(BTrendFlags v) { set(trendFlags, v, null); }

  public static final Property status = newProperty(0, BStatus.ok, null);
  public void setStatus(BStatus v) { set(status, v, null); }
}
