/*
 * Action that releases a force on the point it sits on: invoke takes its parent as a control point
 * and, if that point has a fallback status value, stores a copy whose status is nullStatus. The
 * target and argument are unused.
 */
package com.syravex.dnp3.point;

import javax.baja.control.BControlPoint;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAction;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Release Force
 *
 */
public class BDnp3Release
  extends BAction
{

  @Override
public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3Release.class);

  public BValue getParameterDefault() { return null; }
  @Override
public Type getParameterType() { return null; }

  @Override 
public Type getReturnType() { return null; }

  @Override
public BValue invoke(BComponent target, BValue arg)
    throws Exception
  {
    BControlPoint pt = (BControlPoint)this.getParent();

    BStatusValue sv = (BStatusValue)pt.get("fallback");
    if (sv != null)
    {
      // The value is copied and set back through pt.set rather than edited in place.
      sv = (BStatusValue)sv.newCopy(true);
      sv.setStatus(BStatus.nullStatus);
      pt.set("fallback", sv);
    }
    return null;
  }
}
