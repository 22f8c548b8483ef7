// Stand-in for the host's object model (Niagara-style station framework): root of all B-objects.
package javax.baja.sys;

public abstract class BObject
  implements BIObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public BComponent asComponent() { return this instanceof BComponent ? (BComponent)this : null; }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public String toString(Context cx) { return toString(); }
}
