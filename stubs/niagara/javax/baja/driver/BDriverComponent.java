// Stand-in for the host's driver framework: what networks and devices share (status, enabled, fault, health, ping).
package javax.baja.driver;

import java.util.logging.Logger;

import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.util.IFuture;

public abstract class BDriverComponent
  extends BComponent
  implements BIStatus
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);

  public static final Property health = newProperty(Flags.READONLY, new BHealth(), null);
  public BHealth getHealth() { return (BHealth)get(health); }

  /** Called by the ping monitor; runs the ping on the caller's thread. */
  public IFuture postPing() { doPing(); return null; }
  public void doPing() {}

  public void pingOk() { getHealth().ok(); }
  public void pingFail(String cause) { getHealth().fail(cause); }

  public void configFatal(String cause)
  {
    fatal = true;
    setString(faultCause, cause == null ? "" : cause, null);
    updateStatus();
  }

  public boolean isDown() { return getHealth().isDown(); }
  public boolean isDisabled() { return !getEnabled(); }
  public boolean isFault() { return fatal; }
  public boolean isFatalFault() { return fatal; }

  public Logger getLogger() { return Logger.getLogger(String.valueOf(getName())); }

  public void started() throws Exception { updateStatus(); }

  public void changed(Property p, Context cx) { if (p == enabled) updateStatus(); }

  /** Recomputes status from enabled, fault and health; sets it only when it changes. */
  public void updateStatus()
  {
    // This stub picks one status in this order. Niagara's status is a set of bits, so several of
    // these conditions can show at once.
    BStatus s = isDisabled() ? BStatus.disabled : isFault() ? BStatus.fault : isDown() ? BStatus.down : BStatus.ok;
    if (!s.equals(getStatus())) set(status, s, null);
  }

  private volatile boolean fatal;
}
