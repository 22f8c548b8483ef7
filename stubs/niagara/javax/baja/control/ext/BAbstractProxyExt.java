// Stand-in for the host's control framework: a point's proxy extension; this base one links to nothing.
package javax.baja.control.ext;

import javax.baja.control.BPointExtension;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Context;

public class BAbstractProxyExt
  extends BPointExtension
{
  /** Called when the parent writable point is set to v. */
  public void pointWrite(BStatusValue v, Context cx) {}
}
