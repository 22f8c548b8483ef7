// Stand-in for the host's status model (Niagara-style station framework): a value with a status.
package javax.baja.status;

import javax.baja.sys.BComplex;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class BStatusValue
  extends BComplex
  implements BIStatus
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  /** The value property of the subclass. */
  public abstract Property getValueProperty();
  public BValue getValueValue() { return get(getValueProperty()); }

  public String toString() { return getValueValue() + " " + getStatus(); }
}
