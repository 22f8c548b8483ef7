// Stand-in for the host's collections (Niagara-style station framework): a table of rows and columns.
package javax.baja.collection;

import java.util.List;

import javax.baja.sys.BIObject;

public interface BITable<T>
  extends BIObject
{
  TableCursor<T> cursor();
  List<String> getColumns();
}
