// Stand-in for the host's status model (Niagara-style station framework): a boolean with a status.
package javax.baja.status;

import javax.baja.sys.BIBoolean;
import javax.baja.sys.Property;

public class BStatusBoolean
  extends BStatusValue
  implements BIBoolean
{
  public static final Property value = newProperty(0, false, null);

  public BStatusBoolean() {}
  public BStatusBoolean(boolean v) { setValue(v); }

  public boolean getValue() { return getBoolean(value); }
  public void setValue(boolean v) { setBoolean(value, v, null); }
  public Property getValueProperty() { return value; }
}
