// Stand-in for the host's history framework: a trend record of a boolean value.
package javax.baja.history;

import javax.baja.sys.Property;

public class BBooleanTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, false, null);
}
