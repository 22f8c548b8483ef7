/*
 * Container for DNP3 tuning policies; it accepts only BDnp3TuningPolicy children and is created
 * holding one in the defaultPolicy slot.
 */
package com.syravex.dnp3.util;

import javax.baja.driver.point.BTuningPolicyMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Dnp3 Tuning Policy Map.
 */
public class BDnp3TuningPolicyMap
  extends BTuningPolicyMap
{
  @Override
  public boolean isChildLegal(BComponent kid)
  {
    // Any other child type is refused, including other tuning policy kinds.
    return kid instanceof BDnp3TuningPolicy;
  }

  @Override
  public Type getType() { return TYPE; }
  
  /**
   * Default Tuning Policy.
   */
  public static final Property defaultPolicy = newProperty(0, new BDnp3TuningPolicy(), null);

  /**
   * Type
   */
  public static final Type TYPE = Sys.loadType(BDnp3TuningPolicyMap.class);
}
