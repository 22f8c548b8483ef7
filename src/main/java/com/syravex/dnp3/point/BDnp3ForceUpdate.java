/*
 * An action that, when invoked, asks the DNP3 proxy extension of the control point holding it to
 * force an update. It finds that extension through its own parent slot rather than through the
 * target passed to invoke, and does nothing if the parent is not a control point or its proxy
 * extension is of another kind.
 */
package com.syravex.dnp3.point;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BAction;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3ForceUpdate extends BAction
{
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3ForceUpdate.class);
    
////////////////////////////////////////////////////////////////
// BAction overrides
////////////////////////////////////////////////////////////////

  @Override
  public BValue getParameterDefault() { return null; }

  @Override
  public Type getParameterType() { return null; }

  @Override
  public Type getReturnType() { return null; }

  @Override
  public BValue invoke(BComponent target, BValue arg) throws Exception
  {
    // The target and argument are not used; the extension comes only from this action's place in
    // the component tree.
    BDnp3ProxyExt ext = ext();
    if (ext != null) ext.forceUpdate();
    return null;
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  private BDnp3ProxyExt ext()
  {
    // Returns null in either mismatch case, which makes invoke a no-op instead of a cast failure.
    BComplex parent = getParent();
    if (!(parent instanceof BControlPoint))
      return null;

    BControlPoint pt = (BControlPoint)parent;
    BComponent ext = pt.getProxyExt();
    if (ext instanceof BDnp3ProxyExt)
      return (BDnp3ProxyExt)ext;
    else
      return null;

  }
}
