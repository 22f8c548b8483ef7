// Stand-in for the host's control framework: a boolean point that can be set.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanWritable
  extends BBooleanPoint
  implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, nul(new BStatusBoolean()), null);

  public static final Action set = newAction(0, new BStatusBoolean());
  /**
   * Out is set directly here, with none of the sixteen-level priority array that Niagara writables
   * use.
   */
  public void doSet(BStatusBoolean v, Context cx) { write(v, cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
}
