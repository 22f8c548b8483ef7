// Stand-in for the host's control framework: a point with an out value, facets and a proxy extension.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

public abstract class BControlPoint
  extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }

  public static final Property proxyExt = newProperty(0, new BAbstractProxyExt(), null);
  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  /** A point shows its out value. */
  public String toString(Context cx) { return String.valueOf(get("out")); }

  /** A value with the null status, as an out or fallback starts. */
  protected static BStatusValue nul(BStatusValue v)
  {
    v.setStatus(BStatus.nullStatus);
    return v;
  }

  /** A writable's set: v becomes its fallback and out, and goes to the proxy ext to write. */
  protected void write(BStatusValue value, Context cx)
  {
    BStatusValue v = (BStatusValue)value.newCopy();
    v.setStatus(BStatus.ok);
    set("fallback", v, cx);
    set("out", v.newCopy(), cx);
    getProxyExt().pointWrite((BStatusValue)v.newCopy(), cx);
  }
}
