// Stand-in for the host's history framework: a trend record of an enum value.
package javax.baja.history;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.Property;

public class BEnumTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);
}
