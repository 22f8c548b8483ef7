// Stand-in for the host's naming (Niagara-style station framework): ords ("scheme:body|...") and their resolution.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.collection.BITable;
import javax.baja.collection.TableCursor;
import javax.baja.file.BFileSpace;
import javax.baja.file.FilePath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BSimple
{
  public static BOrd make(String s) { return new BOrd(s); }
  public static BOrd make(BOrd base, BOrd child) { return new BOrd(base.s + "|" + child.s); }

  private BOrd(String s) { this.s = s; }

  public BObject get() { return get(null); }

  /**
   * Resolves each query in turn: slot:/a/b (absolute from the root, else from
   * the base), file:^path (under the station home), and bql:select [COUNT(*)] from
   * module:Type over the base's subtree.
   */
  public BObject get(BObject base)
  {
    BObject cur = base;
    for (String q : s.split("\\|"))
    {
      int i = q.indexOf(':');
      String scheme = i < 0 ? q : q.substring(0, i), body = q.substring(i + 1);
      // Only the slot, file and bql schemes resolve in this stub. Niagara also resolves station:
      // and h: ords, but here they end in IllegalArgumentException, and so do the station:|slot:
      // ords that getNavOrd builds.
      switch (scheme)
      {
        case "slot": cur = slot(cur, body); break;
        case "file": cur = (BObject)new BFileSpace(Sys.getStationHome()).get(new FilePath(body)); break;
        case "bql": cur = bql(cur == null ? station() : (BComponent)cur, body); break;
        default: cur = null;
      }
      if (cur == null) throw new IllegalArgumentException("Unresolved ord: " + s);
    }
    return cur;
  }

  private static BComponent station()
  {
    if (Sys.getStation() == null) throw new IllegalStateException("No station running");
    return Sys.getStation();
  }

  private static BObject slot(BObject cur, String path)
  {
    if (path.startsWith("/")) cur = cur == null ? station() : root((BComplex)cur);
    for (String n : path.split("/"))
      if (!n.isEmpty()) cur = cur instanceof BComplex ? ((BComplex)cur).get(n) : null;
    return cur;
  }

  private static BComplex root(BComplex c)
  {
    while (c.getParent() != null) c = c.getParent();
    return c;
  }

  private static BObject bql(BComponent base, String query)
  {
    // This stub takes only "select from Type" and "select COUNT(*) from Type". Niagara's BQL also
    // has where clauses and column projections.
    Matcher m = BQL.matcher(query.trim());
    if (!m.matches()) throw new IllegalArgumentException("Unsupported bql: " + query);
    List<BComponent> found = new ArrayList<>();
    collect(base, Sys.getType(m.group(2)), found);
    if (m.group(1).isEmpty()) return new Table("component", new ArrayList<BIObject>(found));
    return new Table("count", Collections.singletonList(BInteger.make(found.size())));
  }

  private static void collect(BComponent c, Type t, List<BComponent> found)
  {
    if (c.getType().is(t)) found.add(c);
    for (BComponent k : c.getChildComponents()) collect(k, t, found);
  }

  private static final class Table
    extends BObject
    implements BITable<BIObject>
  {
    /** A one-column table. */
    Table(String column, List<BIObject> rows) { this.column = column; this.rows = rows; }

    public TableCursor<BIObject> cursor() { return new TableCursor<>(rows); }
    public List<String> getColumns() { return Collections.singletonList(column); }

    private final String column;
    private final List<BIObject> rows;
  }

  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public String toString() { return s; }

  private static final Pattern BQL = Pattern.compile("select\\s*(|COUNT\\(\\*\\))\\s+from\\s+(\\S+)", Pattern.CASE_INSENSITIVE);

  private final String s;
}
