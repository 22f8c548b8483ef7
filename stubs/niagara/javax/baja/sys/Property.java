// Stand-in for the host's object model (Niagara-style station framework): a slot holding a value.
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(Class<?> owner, String name, int flags, BValue def, BFacets facets)
  {
    super(owner, name, flags, facets);
    this.def = def;
  }

  final BValue def;
}
