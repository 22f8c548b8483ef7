// Stand-in for the host's type system (Niagara-style station framework): the type of a class.
package javax.baja.sys;

public final class Type
{
  Type(Class<?> c, String module, String name)
  {
    this.cls = c;
    this.module = new Module(module);
    this.name = name;
  }

  public String getTypeName() { return name; }
  public Module getModule() { return module; }
  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public String toString() { return module.name + ":" + name; }

  /** A new instance made by the class's no-argument constructor. */
  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor<?> k = cls.getDeclaredConstructor();
      k.setAccessible(true);
      return (BObject)k.newInstance();
    }
    catch (Exception e) { throw new IllegalStateException("Cannot make " + this, e); }
  }

  public static final class Module
  {
    Module(String name) { this.name = name; }
    public String getModuleName() { return name; }
    final String name;
  }

  private final Class<?> cls;
  private final Module module;
  private final String name;
}
