/*
 * One outstation found by a network's device discovery: its DNP3 address and where it answered.
 */
package com.syravex.dnp3;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds one discovered outstation as a component that the discovery job lists; address stays -1
 * until performDiscover sets the answering source, and description names that source and where it
 * answered.
 */
public class BDnp3NetworkDiscoveryResult
  extends BComponent
{
  public static final Property address = newProperty(0, -1, null);
  public int getAddress() { return getInt(address); }
  public void setAddress(int v) { setInt(address, v, null); }

  public static final Property description = newProperty(0, "", null);
  public String getDescription() { return getString(description); }
  public void setDescription(String v) { setString(description, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3NetworkDiscoveryResult.class);
}
