// Stand-in for the host's tree walk (Niagara-style station framework): the descendants of a component.
package com.tridium.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/** Visits the descendants of root at any depth (parent first), of the given type if not null. */
public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Context cx) { this(root, null, cx); }

  public ComponentTreeCursor(BComponent root, Type type, Context cx)
  {
    this.type = type;
    collect(root);
  }

  private void collect(BComponent c)
  {
    for (BComponent k : c.getChildComponents())
    {
      if (type == null || k.getType().is(type)) list.add(k);
      collect(k);
    }
  }

  /** Moves to the next descendant that is an instance of c. */
  public boolean next(Class<?> c)
  {
    while (++pos < list.size()) if (c.isInstance(list.get(pos))) return true;
    return false;
  }

  public BComponent get() { return list.get(pos); }

  private final Type type;
  private final List<BComponent> list = new ArrayList<>();
  private int pos = -1;
}
