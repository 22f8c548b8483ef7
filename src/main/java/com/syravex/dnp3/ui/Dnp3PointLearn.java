package com.syravex.dnp3.ui;

import com.syravex.dnp3.point.BDnp3PointDiscoveryJob;
import com.syravex.dnp3.point.BDnp3PointDiscoveryResult;
import com.syravex.dnp3.point.BDnp3ProxyExt;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 *
 * <code>Dnp3PointLearn</code> is responsible for populating the tree
 * of mapping points, and matching these points to points in the db.
 *
 *
 */
public class Dnp3PointLearn
    extends MgrLearn
{

////////////////////////////////////////////////////////////////
//Constructor
////////////////////////////////////////////////////////////////

    public Dnp3PointLearn(BDnp3PointManager mgr)
    {
        super(mgr);
    }

////////////////////////////////////////////////////////////////
// Capabilities
////////////////////////////////////////////////////////////////

    /**
     * Lookup an icon to graphically represent the discovered object
     * in the tree in the left panel.
     *
     * @param discovered object from the discovery job results.
     *
     * @return A valid Baja image.
     */
    public BImage getIcon(Object discovered)
    {
        // Icon choice checks value types in the same order as toTypes: boolean, then numeric, then
        // enum, and anything else shows as a string point. A value implementing more than one of
        // these interfaces gets the first match.
        final Object val = toResult(discovered).getValue();
        if( val instanceof BIBoolean ) return boolImg;
        if( val instanceof BINumeric ) return numericImg;
        if( val instanceof BIEnum ) return enumImg;
        return strImg;
    }

    public BDnp3PointDiscoveryJob getDnp3Job()
    {
        return job;
    }

    /**
     * Return true if both the discovered object and the existing object
     * are identical representations of their backend data sources.
     *
     * @param discovered The discovered object from the job result.
     * @param db The existing database object.
     *
     * @return true if both discovered and db represent the same object.
     */
    public boolean isExisting(Object discovered, BComponent db)
    {
        // The cast runs first, so an object that is not a discovery result fails with
        // ClassCastException before the db component is examined.
        toResult(discovered);
        if( !(db instanceof BControlPoint)) return false;
        Object proxyExt = db.get("proxyExt");
        if( !(proxyExt instanceof BDnp3ProxyExt) ) return false;
        return false;
    }

    /**
     * Returns true if both the discovered object and the existing object
     * represent two matching objects of different types.  This is used
     * when you anticipate user error in choosing the mapping type for a
     * physical object.  This way, a user will be warned prior to the overwrite
     * and have the decision to proceed or not.  An example of this could be
     * where an integer point can be mapped to either a numeric point or
     * a numeric writable.  However, between these two objects only
     * cosmtic differences exist.  In general, this is often a rare requirement.
     *
     * @param discovered The discovered object from the result array.
     * @param db The object in the db.
     *
     * @return true if the discovered and db objects match, but with a different type.
     */
    public boolean isMatchable(Object discovered, BComponent db)
    {
        // Any control point whose proxyExt slot holds a DNP3 proxy ext counts as matchable.
        // Address and object type are not compared here.
        toResult(discovered);
        if( !(db instanceof BControlPoint)) return false;
        Object proxyExt = db.get("proxyExt");
        return proxyExt instanceof BDnp3ProxyExt;
    }

////////////////////////////////////////////////////////////////
// Populating points
////////////////////////////////////////////////////////////////

    /**
     * Callback from the learn.  Store off the job reference.
     *
     * @param discoveryJob The details of the discovery results.
     */
    public void jobComplete(BJob discoveryJob)
    {
        // Leasing keeps the finished job and its results available while the tree is shown.
        // Integer.MAX_VALUE milliseconds is 2147483647 ms, about 24.8 days.
        discoveryJob.lease(Integer.MAX_VALUE);
        // A job that is not a DNP3 discovery job throws ClassCastException here, before the roots
        // are replaced.
        job = (BDnp3PointDiscoveryJob)discoveryJob;
        // Each child component of the results container becomes one root of the learn tree.
        updateRoots(job.getResults().getChildComponents());
    }

    /**
     * Used when tab state is restored, so getDnp3Job returns the job saved with the restored
     * roots.
     */
    public void setDnp3Job(BDnp3PointDiscoveryJob job)
    {
        this.job = job;
    }

    /**
     * This is the method by which is called to discrete elements from
     * the learn job results onto a table row on the right upper panel.
     */
    public void toRow(Object discovered, MgrEditRow row)
        throws Exception
    {
        // Copies the discovered address, name hint, object type and facets into the new row's
        // proxy ext columns.
        final BDnp3PointDiscoveryResult res = toResult(discovered);

        final Dnp3PointModel m = (Dnp3PointModel)getManager().getModel();
        // The address is boxed as a BInteger because the column edits a property value.
        row.setCell(m.address, BInteger.make(res.getAddress()));

        row.setName(res.getNameHint());
        row.setCell(m.objectType, res.getObjectType());
        // Facets are only copied when discovery reported some. Otherwise the row keeps the facets
        // set by Dnp3PointModel.newInstance, such as On/Off for boolean points. Both columns get
        // the same facets, so display and device facets agree.
        if( !res.getFacets().equals(BFacets.NULL) )
        {
            row.setCell(m.deviceFacets, res.getFacets());
            row.setCell(m.facets, res.getFacets());
        }
    }

    /**
     * Based on the discovered object element,
     * return an array of compatible types.  If you return more than
     * one type, the type column in the mapping table will be
     * a choice instead of a label.
     *
     * @param discovered - The discovered object in question.
     *
     * @return non null array of at least one element.
     */
    public MgrTypeInfo[] toTypes(Object discovered)
    {
        // The first element is the default type. A writable type is only offered when the result
        // is writable, and a single element shows as a label instead of a choice.
        final BDnp3PointDiscoveryResult res = toResult(discovered);
        final BValue value = res.getValue();

        if( value instanceof BIBoolean )
            if( res.getWritable() )
                return new MgrTypeInfo[]
                {
                    MgrTypeInfo.make(BBooleanPoint.TYPE),
                    MgrTypeInfo.make(BBooleanWritable.TYPE),
                };
            else return new MgrTypeInfo[]
            {
                MgrTypeInfo.make(BBooleanPoint.TYPE),
            };
        else if( value instanceof BINumeric)
            if( res.getWritable() )
                return new MgrTypeInfo[]
                {
                    MgrTypeInfo.make(BNumericPoint.TYPE),
                    MgrTypeInfo.make(BNumericWritable.TYPE),
                };
            else return new MgrTypeInfo[]
            {
                MgrTypeInfo.make(BNumericPoint.TYPE),
            };
        else if( value instanceof BIEnum )
            if( res.getWritable() )
                return new MgrTypeInfo[]
                {
                    MgrTypeInfo.make(BEnumPoint.TYPE),
                    MgrTypeInfo.make(BEnumWritable.TYPE),
                };
            else return new MgrTypeInfo[]
            {
                MgrTypeInfo.make(BEnumPoint.TYPE),
            };
        else
            if( res.getWritable() )
                return new MgrTypeInfo[]
                {
                    MgrTypeInfo.make(BStringPoint.TYPE),
                    MgrTypeInfo.make(BStringWritable.TYPE),
                };
            else return new MgrTypeInfo[]
            {
                MgrTypeInfo.make(BStringPoint.TYPE),
            };
    }

////////////////////////////////////////////////////////////////
// Columns
////////////////////////////////////////////////////////////////

    /**
     * Builds the columns shown for the discovered points.
     *
     * @return The columns for the left tree panel.
     */
    protected MgrColumn[] makeColumns()
    {
        // Columns read properties of the discovery result directly, so each one must name a
        // property defined on BDnp3PointDiscoveryResult.
        return new MgrColumn[]
        {
            new MgrColumn.Prop(BDnp3PointDiscoveryResult.nameHint),
            new MgrColumn.Prop(BDnp3PointDiscoveryResult.address),
            new MgrColumn.Prop(BDnp3PointDiscoveryResult.description),
            new MgrColumn.Prop(BDnp3PointDiscoveryResult.facets),
            new MgrColumn.Prop(BDnp3PointDiscoveryResult.objectType),
        };
    }

////////////////////////////////////////////////////////////////
// Utils
////////////////////////////////////////////////////////////////

    private static BDnp3ProxyExt ext(Object o)
    {
        // Throws ClassCastException if o is not a control point or its proxy ext is not a DNP3
        // proxy ext.
        return (BDnp3ProxyExt)((BControlPoint)o).getProxyExt();
    }
    
    private static BDnp3PointDiscoveryResult toResult(Object discovered)
    {
        // Every discovered object handed to this learn must be a BDnp3PointDiscoveryResult;
        // anything else throws ClassCastException.
        return (BDnp3PointDiscoveryResult)discovered;
    }


////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    private static BImage

      boolImg = BImage.make(BIcon.std("control/booleanPoint.png")),
      enumImg = BImage.make(BIcon.std("control/enumPoint.png")),
      numericImg = BImage.make(BIcon.std("control/numericPoint.png")),
      strImg = BImage.make(BIcon.std("control/stringPoint.png"));

    /**
     * Null until jobComplete or setDnp3Job assigns it.
     */
    private BDnp3PointDiscoveryJob job;
}
