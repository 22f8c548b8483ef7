/*
 * Holds what discovery learned about one DNP3 point as component properties, so the discovery job
 * can publish it. The point discovery object creates one per found index, sets the name hint,
 * address, value and writability, and for most groups the object type, then adds it to the job
 * under its name hint.
 */
package com.syravex.dnp3.point;

import com.syravex.dnp3.util.Enums;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDnp3PointDiscoveryResult is used to publish the results of
 * a driver object discovery job.
 */

public class BDnp3PointDiscoveryResult extends BComponent
{
  public static final Property nameHint = newProperty(0, "", null);
  public String getNameHint() { return getString(nameHint); }
  public void setNameHint(String v) { setString(nameHint, v, null); }
   
  /**
   * Stays -1 until a builder stores the point index.
   */
  public static final Property address = newProperty(0, -1, null);
  public int getAddress() { return getInt(address); }
  public void setAddress(int v) { setInt(address, v, null); }
    
  public static final Property description = newProperty(0, "", null);
  public String getDescription() { return getString(description); }
  public void setDescription(String v) { setString(description, v, null); }
  
  /**
   * Typed as BValue with a string default; the builders replace it with a boolean or double
   * default matching the group's kind of value.
   */
  public static final Property value = newProperty(0, BString.DEFAULT, null);
  public BValue getValue() { return get(value); }
  public void setValue(BValue v) { set(value, v, null); }
    
  public static final Property writable = newProperty(0, false, null);
  public boolean getWritable() { return getBoolean(writable); }
  public void setWritable(boolean v) { setBoolean(writable, v, null); }
  
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public BFacets getFacets() { return (BFacets)get(facets); }
  public void setFacets(BFacets v) { set(facets, v, null); }
  
  /**
   * The default is ordinal 1 of Enums.TYPE, unwrapped from a status enum; binary input results
   * keep it because their builder never sets an object type.
   */
  public static final Property objectType = newProperty(0, 
      (new BStatusEnum(BDynamicEnum.make(1, Enums.TYPE))).getEnum(), null);
  public BEnum getObjectType() { return (BEnum)get(objectType); }
  public void setObjectType(BEnum v) { set(objectType, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDnp3PointDiscoveryResult.class);
  
}
