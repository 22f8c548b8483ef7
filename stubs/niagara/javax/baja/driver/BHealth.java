// Stand-in for the host's driver framework: ping health of a network or device.
package javax.baja.driver;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class BHealth
  extends BComplex
{
  public static final Property down = newProperty(Flags.READONLY, false, null);
  public boolean isDown() { return getBoolean(down); }
  public void setDown(boolean v) { setBoolean(down, v, null); }

  public static final Property lastOkTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getLastOkTime() { return (BAbsTime)get(lastOkTime); }

  public static final Property lastFailTime = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public static final Property lastFailCause = newProperty(Flags.READONLY, "", null);
  public String getLastFailCause() { return getString(lastFailCause); }

  public String toString() { return (isDown() ? "down " + getLastFailCause() : "ok") + " (last ok " + getLastOkTime() + ")"; }

  void ok()
  {
    set(lastOkTime, BAbsTime.now(), null);
    setDown(false);
  }

  void fail(String cause)
  {
    set(lastFailTime, BAbsTime.now(), null);
    setString(lastFailCause, cause == null ? "" : cause, null);
    setDown(true);
  }

  public void changed(Property p, Context cx)
  {
    if (p == down && getParent() instanceof BDriverComponent) ((BDriverComponent)getParent()).updateStatus();
  }
}
