// Stand-in for the host's control framework: a string point that can be set.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringWritable
  extends BStringPoint
  implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, nul(new BStatusString()), null);

  public static final Action set = newAction(0, new BStatusString());
  public void doSet(BStatusString v, Context cx) { write(v, cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringWritable.class);
}
