// Stand-in for the host's component space (Niagara-style station framework): the station's tree.
package javax.baja.space;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;

public class BComponentSpace
  extends BObject
{
  /** The ord of the space from within this station. */
  public BOrd getOrdInSession() { return BOrd.make("station:"); }
}
