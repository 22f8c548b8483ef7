// Stand-in for the host's history framework: a connection to the in-memory history database.
package javax.baja.history;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;

public class HistorySpaceConnection
  implements AutoCloseable
{
  public synchronized boolean exists(BHistoryId id) { return histories.containsKey(id); }

  public synchronized BIHistory getHistory(BHistoryId id) { return histories.get(id); }

  public synchronized BIHistory createHistory(BHistoryConfig config)
  {
    if (exists(config.getId())) throw new IllegalStateException("History exists: " + config.getId());
    History h = new History(config.getId(), config);
    histories.put(h.id, h);
    return h;
  }

  public synchronized void reconfigureHistory(BHistoryConfig config) { histories.get(config.getId()).config = config; }

  public synchronized void deleteHistory(BHistoryId id) { histories.remove(id); }

  public synchronized void renameHistory(BHistoryId id, String name)
  {
    History h = histories.remove(id);
    h.id = BHistoryId.make(id.station, name);
    histories.put(h.id, h);
  }

  public synchronized void clearAllRecords(BHistoryId id)
  {
    if (exists(id)) histories.get(id).records.clear();
  }

  /** Adds a copy of rec, in time order. */
  public synchronized void append(BIHistory h, BHistoryRecord rec)
  {
    ArrayList<BHistoryRecord> l = ((History)h).records;
    int i = l.size();
    while (i > 0 && l.get(i - 1).getTimestamp().isAfter(rec.getTimestamp())) i--;
    l.add(i, (BHistoryRecord)rec.newCopy());
  }

  /**
   * Empty, since records live only in memory; the real connection writes buffered records out to
   * the database here.
   */
  public void flush(BIHistory h) {}

  /** The in-memory database holds nothing for a connection, so there is nothing to release. */
  public void close() {}

  public synchronized BAbsTime getLastTimestamp(BIHistory h)
  {
    ArrayList<BHistoryRecord> l = ((History)h).records;
    return l.isEmpty() ? BAbsTime.NULL : l.get(l.size() - 1).getTimestamp();
  }

  /** The records from start to end (null: open), in time order. */
  public synchronized BITable<BHistoryRecord> timeQuery(BIHistory h, BAbsTime start, BAbsTime end)
  {
    ArrayList<BHistoryRecord> l = new ArrayList<>();
    if (h != null)
      for (BHistoryRecord r : ((History)h).records)
        if ((start == null || !r.getTimestamp().isBefore(start)) && (end == null || !r.getTimestamp().isAfter(end))) l.add(r);
    return new RecordTable(l);
  }

  static class RecordTable
    extends BObject
    implements BITable<BHistoryRecord>
  {
    RecordTable(List<BHistoryRecord> rows) { this.rows = rows; }

    public TableCursor<BHistoryRecord> cursor() { return new TableCursor<>(rows); }
    public List<String> getColumns() { return Arrays.asList("timestamp", "trendFlags", "status", "value"); }

    private final List<BHistoryRecord> rows;
  }

  static class History
    implements BIHistory
  {
    History(BHistoryId id, BHistoryConfig config)
    {
      this.id = id;
      this.config = config;
    }

    public BHistoryId getId() { return id; }

    BHistoryId id;
    BHistoryConfig config;
    final ArrayList<BHistoryRecord> records = new ArrayList<>();
  }

  private final HashMap<BHistoryId, History> histories = new HashMap<>();
}
