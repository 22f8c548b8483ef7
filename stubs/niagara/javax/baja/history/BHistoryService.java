// Stand-in for the host's history framework: the station's history service.
package javax.baja.history;

import javax.baja.history.db.BHistoryDatabase;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryService
  extends BComponent
  implements BIService
{
  /** One in-memory database for the JVM, so histories outlive a station's restart. */
  public BHistoryDatabase getDatabase() { return DB; }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryService.class);

  private static final BHistoryDatabase DB = new BHistoryDatabase();
}
