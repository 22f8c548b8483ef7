// Stand-in for the host's collections (Niagara-style station framework): walks a table's rows.
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BIObject;
import javax.baja.sys.Cursor;

public class TableCursor<T>
  implements Cursor, AutoCloseable
{
  public TableCursor(List<T> rows) { this.rows = rows; }

  public boolean next() { return ++pos < rows.size(); }

  public T get() { return rows.get(pos); }

  /** Ends the walk: next answers false from now on. */
  public void close() { pos = rows.size(); }

  /** The row's value in the column; in the one-column tables here, the row itself. */
  public BIObject cell(Object column) { return (BIObject)get(); }

  private final List<T> rows;
  private int pos = -1;
}
