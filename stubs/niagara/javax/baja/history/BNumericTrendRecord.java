// Stand-in for the host's history framework: a trend record of a numeric value.
package javax.baja.history;

import javax.baja.sys.Property;

public class BNumericTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, 0.0, null);
}
