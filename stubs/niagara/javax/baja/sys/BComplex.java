// Stand-in for the host's object model (Niagara-style station framework): a value made of slots.
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.naming.BOrd;

public abstract class BComplex
  extends BValue
{
  protected BComplex()
  {
    for (Slot s : frozenSlots(getClass()))
    {
      slots.add(s);
      if (s instanceof Property && ((Property)s).def != null) link(s, ((Property)s).def.newCopy());
    }
  }

////////////////////////////////////////////////////////////////
// Frozen slots
////////////////////////////////////////////////////////////////

  protected static Property newProperty(int flags, boolean def, BFacets facets) { return prop(flags, BBoolean.make(def), facets); }
  protected static Property newProperty(int flags, int def, BFacets facets) { return prop(flags, BInteger.make(def), facets); }
  protected static Property newProperty(int flags, double def, BFacets facets) { return prop(flags, BDouble.make(def), facets); }
  protected static Property newProperty(int flags, String def, BFacets facets) { return prop(flags, BString.make(def), facets); }
  protected static Property newProperty(int flags, BValue def, BFacets facets) { return prop(flags, def, facets); }

  /** The owner of a frozen slot is the class whose static initializer called newProperty/newAction. */
  private static Property prop(int flags, BValue def, BFacets facets)
  {
    return new Property(CALLER.walk(f -> f.skip(2).findFirst().get().getDeclaringClass()), null, flags, def, facets);
  }

  /**
   * The def argument is dropped and no facets are taken, unlike Niagara, whose actions keep their
   * parameter default and facets.
   */
  protected static Action newAction(int flags, BValue def)
  {
    return new Action(CALLER.getCallerClass(), null, flags, null, null);
  }

  /** The static Slot fields of the class and its superclasses, superclass first; named by field. */
  static List<Slot> frozenSlots(Class<?> c)
  {
    List<Slot> l = FROZEN.get(c);
    if (l != null) return l;
    l = c == BComplex.class ? new ArrayList<>() : new ArrayList<>(frozenSlots(c.getSuperclass()));
    boolean complete = true;
    for (Field f : c.getDeclaredFields())
      if (Modifier.isStatic(f.getModifiers()) && Slot.class.isAssignableFrom(f.getType()))
        try
        {
          f.setAccessible(true);
          Slot s = (Slot)f.get(null);
          if (s == null) complete = false;
          else if (s.owner == c) { s.name = f.getName(); l.add(s); }
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    if (complete) FROZEN.put(c, l);
    return l;
  }

////////////////////////////////////////////////////////////////
// Tree
////////////////////////////////////////////////////////////////

  public BComplex getParent() { return parent; }

  public String getName() { return slotInParent == null ? null : slotInParent.getName(); }

  /** Slot names from the root, each escaped; "/" for a root. */
  public String toPathString()
  {
    String p = path();
    return p.isEmpty() ? "/" : p;
  }

  private String path() { return parent == null ? "" : parent.path() + "/" + getName(); }

  public BOrd getSlotPathOrd() { return BOrd.make("slot:" + toPathString()); }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Slot getSlot(String name)
  {
    synchronized (slots)
    {
      for (Slot s : slots) if (s.getName().equals(name)) return s;
    }
    return null;
  }

  public Property getProperty(String name) { Slot s = getSlot(name); return s instanceof Property ? (Property)s : null; }

  public Action getAction(String name) { Slot s = getSlot(name); return s instanceof Action ? (Action)s : null; }

  public Slot[] getSlots() { synchronized (slots) { return slots.toArray(new Slot[0]); } }

  public Property[] getProperties() { return getChildren(getSlots(), Property.class); }

  public int getFlags(Slot s) { synchronized (slots) { Integer f = flags.get(s); return f == null ? s.flags : f; } }

  public void setFlags(Slot s, int f) { setFlags(s, f, null); }

  /**
   * The context is ignored and no flagsChanged callback follows, unlike Niagara's BComponent.
   */
  public void setFlags(Slot s, int f, Context cx) { synchronized (slots) { flags.put(s, f); } }

  /** The values of the properties that are instances of c. */
  public <T> T[] getChildren(Class<T> c)
  {
    List<Object> l = new ArrayList<>();
    for (Property p : getProperties()) l.add(get(p));
    return getChildren(l.toArray(), c);
  }

  @SuppressWarnings("unchecked")
  private static <T> T[] getChildren(Object[] all, Class<T> c)
  {
    List<Object> l = new ArrayList<>();
    for (Object o : all) if (c.isInstance(o)) l.add(o);
    return l.toArray((T[])Array.newInstance(c, l.size()));
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

////////////////////////////////////////////////////////////////
// Get and set
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { synchronized (slots) { return values.get(p); } }

  public BValue get(String name) { Slot s = getSlot(name); synchronized (slots) { return s == null ? null : values.get(s); } }

  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }
  public String getString(Property p) { return get(p).toString(); }

  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }

  public void set(String name, BValue v) { set(name, v, null); }

  public void set(String name, BValue v, Context cx)
  {
    Property p = getProperty(name);
    if (p == null) throw new IllegalArgumentException("No property " + name + " in " + getType());
    set(p, v, cx);
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  /** Stores v (a copy if v has another parent) and calls changed(p, cx), also when v equals the old value. */
  public void set(Property p, BValue v, Context cx)
  {
    BValue old;
    synchronized (slots)
    {
      if (!values.containsKey(p)) throw new IllegalArgumentException("No property " + p + " in " + getType());
      old = values.get(p);
    }
    if (old != v)
    {
      // Niagara throws for a value that already has a parent, but this stub stores a copy of it
      // instead.
      if (v instanceof BComplex && ((BComplex)v).parent != null) v = v.newCopy();
      detached(old);
      synchronized (slots) { unlink(old); link(p, v); }
      attached(v);
    }
    changed(p, cx);
  }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }

  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComponent && this instanceof BComponent &&
        (!((BComponent)this).isChildLegal((BComponent)v) || !((BComponent)v).isParentLegal((BComponent)this)))
      throw new IllegalArgumentException(v.getType() + " is not legal under " + getType());
    Slot s;
    synchronized (slots)
    {
      // Names are not checked here and a null name is not replaced. Niagara's add rejects names
      // that are not valid slot names and makes up a unique name for null.
      if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate name " + name + " in " + toPathString());
      if (v instanceof BComplex && ((BComplex)v).parent != null) v = v.newCopy();
      s = v instanceof BAction ? new Action(null, name, flags, facets, (BAction)v) : new Property(null, name, flags, v, facets);
      slots.add(s);
      link(s, v);
    }
    Property p = s instanceof Property ? (Property)s : null;
    added(p, cx);
    attached(v);
    return p;
  }

  public void remove(String name) { remove(getSlot(name), null); }

  public void remove(Slot s, Context cx)
  {
    BValue old;
    synchronized (slots)
    {
      // Removal fires no removed callback here, unlike Niagara's BComponent.
      if (s == null || s.isFrozen() || !values.containsKey(s)) throw new IllegalArgumentException("Cannot remove " + s);
      old = values.get(s);
    }
    detached(old);
    synchronized (slots)
    {
      slots.remove(s);
      values.remove(s);
      unlink(old);
    }
  }

  public void rename(Property p, String name)
  {
    synchronized (slots)
    {
      // The new name is not checked and no renamed callback is fired, unlike Niagara.
      if (p.isFrozen() || getSlot(name) != null) throw new IllegalArgumentException("Cannot rename " + p + " to " + name);
      p.name = name;
    }
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}

  /** Called after a value became a child of this / stopped being one (BComponent starts, stops). */
  void attached(BValue v) {}
  void detached(BValue v) {}

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex c;
    try
    {
      java.lang.reflect.Constructor<? extends BComplex> k = getClass().getDeclaredConstructor();
      k.setAccessible(true);
      c = k.newInstance();
    }
    catch (Exception e) { throw new IllegalStateException("Cannot copy " + getType(), e); }
    for (Slot s : getSlots())
    {
      BValue v = values.get(s);
      if (s.isFrozen())
      {
        if (v != null) { c.unlink(c.values.get(s)); c.link(s, v.newCopy(exact)); }
      }
      else c.add(s.getName(), v.newCopy(exact), s.flags, s.facets, null);
      if (flags.containsKey(s) && s.isFrozen()) c.flags.put(s, flags.get(s));
    }
    return c;
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  private void link(Slot s, BValue v)
  {
    values.put(s, v);
    if (v instanceof BComplex) { ((BComplex)v).parent = this; ((BComplex)v).slotInParent = s; }
  }

  private static void unlink(BValue v)
  {
    if (v instanceof BComplex) { ((BComplex)v).parent = null; ((BComplex)v).slotInParent = null; }
  }

  private static final StackWalker CALLER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);
  private static final Map<Class<?>, List<Slot>> FROZEN = new ConcurrentHashMap<>();

  private final List<Slot> slots = new ArrayList<>();
  private final Map<Slot, BValue> values = new HashMap<>();
  private final Map<Slot, Integer> flags = new HashMap<>();
  private BComplex parent;
  private Slot slotInParent;
}
