// Stand-in for the host's history framework: the id of a history, station and history name.
package javax.baja.history;

import javax.baja.naming.SlotPath;
import javax.baja.sys.BSimple;

/**
 * Identifies a history by station and name; equality and hashing both use the "/station/name"
 * text.
 */
public final class BHistoryId
  extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("", "");

  public static BHistoryId make(String station, String name) { return new BHistoryId(station, name); }

  private BHistoryId(String station, String name)
  {
    this.station = station;
    this.name = name;
  }

  public String getHistoryName() { return name; }

  public static boolean isValidName(String name) { return name != null && SlotPath.isValidName(name); }

  public boolean equivalent(Object o) { return equals(o); }

  public boolean equals(Object o) { return o instanceof BHistoryId && toString().equals(o.toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return "/" + station + "/" + name; }

  final String station, name;
}
