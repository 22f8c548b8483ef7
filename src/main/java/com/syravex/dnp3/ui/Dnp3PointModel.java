package com.syravex.dnp3.ui;

import com.syravex.dnp3.point.BDnp3ForceUpdate;
import com.syravex.dnp3.point.BDnp3ProxyExt;
import com.syravex.dnp3.point.BDnp3Release;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BIWritablePoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * <code>Dnp3PointModel</code> basic model for DNP3 points.
 *
 */
public class Dnp3PointModel
    extends PointModel
{

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

    public Dnp3PointModel(BDnp3PointManager manager)
    {
        super(manager);
    }

////////////////////////////////////////////////////////////////
// Options
////////////////////////////////////////////////////////////////

    /**
     * Return the types of points you can manage
     *
     * @return a non-empty array.
     */
    public MgrTypeInfo[] getNewTypes()
    {
        // The array order is the order the types are offered when adding new points.
        return new MgrTypeInfo[]
        {
            MgrTypeInfo.make(BNumericPoint.TYPE),
            MgrTypeInfo.make(BNumericWritable.TYPE),
            MgrTypeInfo.make(BBooleanPoint.TYPE),
            MgrTypeInfo.make(BBooleanWritable.TYPE),
            MgrTypeInfo.make(BStringPoint.TYPE),
            MgrTypeInfo.make(BStringWritable.TYPE),
            MgrTypeInfo.make(BEnumPoint.TYPE),
            MgrTypeInfo.make(BEnumWritable.TYPE),
        };
    }

    /**
     * Create a point based upon its type.  Points of this manager always
     * have a proxy ext, but only some have write actions defined.
     *
     * @param type the MgrTypeInfo of the object
     *
     * @return a non null reference an object with capabilities based upon the type
     * @throws an exception in any problems constructing the object.
     */
    public BComponent newInstance(MgrTypeInfo type)
        throws Exception
    {
        BComponent ret = type.newInstance();
        if( ret instanceof BControlPoint )
        {
            BControlPoint pt = (BControlPoint)ret;
            // Every control point gets a fresh DNP3 proxy ext, replacing whatever proxy ext the
            // type created by default.
            BDnp3ProxyExt ext = new BDnp3ProxyExt();
            pt.setProxyExt(ext);
            if( ret instanceof BIWritablePoint )
                pt.add(SlotPath.escape("Clear Fallback"), new BDnp3Release());
            pt.add(SlotPath.escape("Force Update"), new BDnp3ForceUpdate());
            if( pt instanceof BBooleanPoint )
            {
                // Boolean points get On/Off text. The facets are merged into both the device
                // facets and the point facets so the two stay consistent.
                BFacets bf = BFacets.makeBoolean("On", "Off");
                ext.setDeviceFacets( BFacets.make(ext.getDeviceFacets(), bf) );
                pt.setFacets( BFacets.make(pt.getFacets(), bf) );
            }
        }
        // Components that are not control points are returned without a proxy ext or actions.
        return ret;
    }

////////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////////

    /**
     * Get the columns for the table for this manager.
     * This should always be at least three columns wide.
     * There is always a name, type, and
     * value column, but you are free to use the order that
     * you wish.
     *
     * @return The columns for this model.
     */
    protected MgrColumn[] makeColumns()
    {
        // The facets, deviceFacets, address and objectType columns are kept in fields because
        // Dnp3PointLearn.toRow writes discovered values through them.
        return new MgrColumn[]
        {
            new MgrColumn.Name(),
            new MgrColumn.Type(),
            new MgrColumn.ToString("Value", 0),
            new Shortcuts(),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.faultCause} , 0),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.enabled} , 3),
            facets = new MgrColumn.PropPath(new Property[]{BControlPoint.facets}, 3),
            deviceFacets = new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.deviceFacets}, 3),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.conversion} , 3),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.tuningPolicyName} , 3),
            address = new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BDnp3ProxyExt.address} , 3),
            objectType = new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BDnp3ProxyExt.objectType} , 3),
            new MgrColumn.Path(2),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.readValue}, 2),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BProxyExt.writeValue}, 2),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BDnp3ProxyExt.pollTime}, 2),
            new MgrColumn.PropPath(new Property[]{BControlPoint.proxyExt, BDnp3ProxyExt.writeTime}, 2)
        };
    }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    MgrColumn deviceFacets;
    /**
     * These fields stay null until makeColumns has run.
     */
    MgrColumn facets;
    MgrColumn address;
    MgrColumn objectType;

}
