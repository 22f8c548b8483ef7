// Stand-in for the host's object model (Niagara-style station framework): a named slot of a complex.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Slot
{
  Slot(Class<?> owner, String name, int flags, BFacets facets)
  {
    this.owner = owner;
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
  }

  /** A frozen slot's name is the name of the static field that holds it. */
  public String getName()
  {
    if (name == null)
      for (Field f : owner.getDeclaredFields())
        try
        {
          if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()))
          {
            f.setAccessible(true);
            if (f.get(null) == this) name = f.getName();
          }
        }
        catch (Exception e) { }
    return name;
  }

  public boolean isFrozen() { return owner != null; }
  public String toString() { return getName(); }

  final Class<?> owner;
  String name;
  final int flags;
  final BFacets facets;
}
