/*
 * Learn pane for DNP3 device discovery. It takes the finished discovery job, turns each discovery
 * result into a table row with a name and address, and proposes BDnp3Device as the type to create.
 * The job is also exposed so Dnp3DeviceState can save and restore it.
 */
package com.syravex.dnp3.ui;

import com.syravex.dnp3.BDnp3Device;
import com.syravex.dnp3.BDnp3NetworkDiscoveryJob;
import com.syravex.dnp3.BDnp3NetworkDiscoveryResult;

import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class Dnp3DeviceLearn
 extends MgrLearn
{

 
  public Dnp3DeviceLearn(BDnp3DeviceManager m) { super(m); }
  
////////////////////////////////////////////////////////////////
// MgrLearn
////////////////////////////////////////////////////////////////

  public BImage getIcon(Object discovered)  {return iconImg;}
  public BDnp3NetworkDiscoveryJob getDnp3Job()
  { 
      return job; 
  }
  /**
   * Any database component that isn't a BDnp3Device gives false, and a BDnp3Device also reaches
   * return false, so no discovered entry is ever reported as existing.
   */
  public boolean isExisting(Object discovered, BComponent db)
  {
    if (!(db instanceof BDnp3Device))  
      return false;
    BDnp3NetworkDiscoveryResult res = (BDnp3NetworkDiscoveryResult)discovered;
    BDnp3Device dev = (BDnp3Device)db;
    return false;
  }

  /**
   * Any DNP3 device in the database may be matched to any discovery result.
   */
  public boolean isMatchable(Object discovered, BComponent db)
  {
    return db instanceof BDnp3Device;
  }
  /**
   * The completed job must be a BDnp3NetworkDiscoveryJob or the cast throws. It is leased for
   * Integer.MAX_VALUE before its result children become the discovered roots.
   */
  public void jobComplete( BJob completed ) 
  {
     completed.lease(Integer.MAX_VALUE);
     job = (BDnp3NetworkDiscoveryJob)completed;
     updateRoots(job.getResults().getChildComponents());//From the results set the roots.
  }
  public void setDnp3Job( BDnp3NetworkDiscoveryJob j ) { job = j; }
  /**
   * The address cell uses the column stored by Dnp3DeviceModel.makeColumns, so the model's columns
   * must exist before rows are built.
   */
  public void toRow(Object discovered, MgrEditRow row)  throws Exception
  {
    BDnp3NetworkDiscoveryResult result = (BDnp3NetworkDiscoveryResult)discovered;
    row.setName(result.getName());
    row.setCell(((Dnp3DeviceModel)getManager().getModel()).address, BInteger.make(result.getAddress()));
  }
  
  /**
   * Every discovered object maps to the single type BDnp3Device.
   */
  public MgrTypeInfo[] toTypes(Object obj)
  {
    return new MgrTypeInfo[] { MgrTypeInfo.make(BDnp3Device.TYPE) };
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////
  
  protected MgrColumn[] makeColumns()
  {
    // Columns show each discovery result's name, address and description.
    return new MgrColumn[]
    {
      new MgrColumn.Name(),
      new MgrColumn.Prop(BDnp3NetworkDiscoveryResult.address),
      new MgrColumn.Prop(BDnp3NetworkDiscoveryResult.description)
    };
  }
  /**
   * A single icon, shared by all instances, is used for every discovered entry.
   */
  private static BImage iconImg = BImage.make(BIcon.std("device.png"));

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  private BDnp3NetworkDiscoveryJob job;

}
