// Stand-in for the host's status model (Niagara-style station framework): a double with a status.
package javax.baja.status;

import javax.baja.sys.BINumeric;
import javax.baja.sys.Property;

public class BStatusNumeric
  extends BStatusValue
  implements BINumeric
{
  public static final Property value = newProperty(0, 0.0, null);

  public BStatusNumeric() {}
  public BStatusNumeric(double v) { setValue(v); }

  public double getValue() { return getDouble(value); }
  public void setValue(double v) { setDouble(value, v, null); }
  public Property getValueProperty() { return value; }
}
