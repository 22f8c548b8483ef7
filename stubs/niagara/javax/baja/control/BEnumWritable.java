// Stand-in for the host's control framework: an enum point that can be set.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEnumWritable
  extends BEnumPoint
  implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, nul(new BStatusEnum()), null);

  public static final Action set = newAction(0, new BStatusEnum());
  public void doSet(BStatusEnum v, Context cx) { write(v, cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumWritable.class);
}
