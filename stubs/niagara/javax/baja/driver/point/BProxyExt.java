// Stand-in for the host's driver framework: a control point's link to a value in a device.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.driver.BDeviceExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BProxyExt
  extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }

  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }

  public static final Property deviceFacets = newProperty(0, BFacets.NULL, null);
  public BFacets getDeviceFacets() { return (BFacets)get(deviceFacets); }
  public void setDeviceFacets(BFacets v) { set(deviceFacets, v, null); }

  public static final Property conversion = newProperty(0, "default", null);

  /**
   * Conversion and tuningPolicyName are only stored here, so no conversion is applied and no
   * policy is looked up; there is no stale status and no minimum or maximum write time, as the
   * real tuning policy gives.
   */
  public static final Property tuningPolicyName = newProperty(0, "defaultPolicy", null);

  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);
  public BStatusValue getReadValue() { return (BStatusValue)get(readValue); }

  public static final Property writeValue = newProperty(Flags.READONLY | Flags.TRANSIENT, new BStatusNumeric(), null);
  public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }

  /** Called when the host subscribes this extension (running and enabled). */
  public void readSubscribed(Context cx) throws Exception {}
  /** Called when the host unsubscribes it (stopped or disabled). */
  public void readUnsubscribed(Context cx) throws Exception {}
  /** Called with the new writeValue set when the parent writable point is set. */
  public boolean write(Context cx) throws Exception { return false; }

  public void readOk(BStatusValue v)
  {
    set(readValue, v.newCopy(), null);
    readFault = null;
    updateStatus();
    BControlPoint pt = getParentPoint();
    if (pt != null) pt.set("out", v.newCopy(), null);
  }

  public void readFail(String cause)
  {
    readFault = cause == null ? "" : cause;
    updateStatus();
  }

  public void writeOk(BStatusValue v)
  {
    set(writeValue, v.newCopy(), null);
    writeFault = null;
    updateStatus();
  }

  public void writeFail(String cause)
  {
    writeFault = cause == null ? "" : cause;
    updateStatus();
  }

  public BFacets getPointFacets()
  {
    BControlPoint pt = getParentPoint();
    return pt == null ? BFacets.NULL : pt.getFacets();
  }

  public BDeviceExt getDeviceExt()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent())
      if (c instanceof BDeviceExt) return (BDeviceExt)c;
    return null;
  }

  public void pointWrite(BStatusValue v, Context cx)
  {
    if (!getEnabled()) return;
    set(writeValue, v.newCopy(), null);
    try { write(cx); }
    catch (Exception e) { writeFail(e.toString()); }
  }

  public void started() throws Exception
  {
    BControlPoint pt = getParentPoint();
    if (pt != null && pt.get("out").getClass() != getReadValue().getClass())
    {
      set(readValue, pt.get("out").newCopy(), null);
      set(writeValue, pt.get("out").newCopy(), null);
    }
    updateStatus();
    // Subscribes whenever it starts enabled, passing a null context; in the real framework
    // readSubscribed follows the point's own subscription by a view, link or service, so a point
    // nobody watches is not read.
    if (getEnabled()) subscribe();
  }

  public void stopped() throws Exception { unsubscribe(); }

  public void changed(Property p, Context cx)
  {
    if (p != enabled) return;
    updateStatus();
    if (!isRunning()) return;
    if (getEnabled()) subscribe();
    else unsubscribe();
  }

  private synchronized void subscribe()
  {
    if (subscribed) return;
    subscribed = true;
    try { readSubscribed(null); }
    catch (Exception e) { readFail(e.toString()); }
  }

  private synchronized void unsubscribe()
  {
    if (!subscribed) return;
    subscribed = false;
    try { readUnsubscribed(null); }
    catch (Exception e) { readFail(e.toString()); }
  }

  /** Status: disabled, or fault while the last read or write failed; faultCause tells why. */
  private void updateStatus()
  {
    String cause = writeFault != null ? writeFault : readFault != null ? readFault : "";
    BStatus s = !getEnabled() ? BStatus.disabled : writeFault != null || readFault != null ? BStatus.fault : BStatus.ok;
    if (!s.equals(getStatus())) set(status, s, null);
    if (!cause.equals(getFaultCause())) setString(faultCause, cause, null);
  }

  private boolean subscribed;
  private volatile String readFault, writeFault;
}
