// Stand-in for the host's history framework: a trend record of a string value.
package javax.baja.history;

import javax.baja.sys.Property;

public class BStringTrendRecord
  extends BTrendRecord
{
  public static final Property value = newProperty(0, "", null);
}
