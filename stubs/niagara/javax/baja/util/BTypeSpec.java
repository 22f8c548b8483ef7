// Stand-in for the host's type system (Niagara-style station framework): a type named "module:Name".
package javax.baja.util;

import javax.baja.sys.BSimple;
import javax.baja.sys.Type;

public final class BTypeSpec
  extends BSimple
{
  public static BTypeSpec make(Type t) { return new BTypeSpec(t.toString()); }

  private BTypeSpec(String spec) { this.spec = spec; }

  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec)o).spec.equals(spec); }
  public int hashCode() { return spec.hashCode(); }
  public String toString() { return spec; }

  private final String spec;
}
