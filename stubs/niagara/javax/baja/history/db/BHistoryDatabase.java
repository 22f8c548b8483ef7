// Stand-in for the host's history framework: the station's history database, kept in memory.
package javax.baja.history.db;

import javax.baja.history.HistorySpaceConnection;
import javax.baja.sys.Context;

public class BHistoryDatabase
{
  public HistorySpaceConnection getConnection(Context cx) { return conn; }
  public HistorySpaceConnection getDbConnection(Context cx) { return conn; }

  private final HistorySpaceConnection conn = new HistorySpaceConnection();
}
