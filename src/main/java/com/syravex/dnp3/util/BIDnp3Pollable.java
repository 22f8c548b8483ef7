package com.syravex.dnp3.util;

import javax.baja.driver.util.BIPollable;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIDnp3Pollable defines the interface for Dnp3 specific pollables
 *
 */
public interface BIDnp3Pollable
  extends BIPollable
{
  /**
   * Poll the resource.
   */
  public void poll();

  /**
   * Type instance
   */
  public static final Type TYPE = Sys.loadType(BIDnp3Pollable.class);
}
