// Stand-in for the host's Workbench (Niagara-style station framework): a type a manager can create.
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;

public final class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }

  private MgrTypeInfo(Type type) { this.type = type; }

  public BComponent newInstance() { return (BComponent)type.getInstance(); }

  public String toString() { return type.toString(); }

  private final Type type;
}
