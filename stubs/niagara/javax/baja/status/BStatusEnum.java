// Stand-in for the host's status model (Niagara-style station framework): an enum with a status.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIEnum;
import javax.baja.sys.Property;

public class BStatusEnum
  extends BStatusValue
  implements BIEnum
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public BStatusEnum() {}
  public BStatusEnum(BEnum v) { setValue(v); }

  public BEnum getValue() { return (BEnum)get(value); }
  public void setValue(BEnum v) { set(value, v, null); }
  public BEnum getEnum() { return getValue(); }
  public Property getValueProperty() { return value; }
}
