/*
 * DNP3 tuning policy: the only child a BDnp3TuningPolicyMap admits, and its defaultPolicy.
 */
package com.syravex.dnp3.util;

import javax.baja.driver.point.BTuningPolicy;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDnp3TuningPolicy
  extends BTuningPolicy
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3TuningPolicy.class);
}
