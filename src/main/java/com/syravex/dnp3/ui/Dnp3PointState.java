/*
 * Keeps the point manager's discovery state across tab switches. Saving records the handle ord of
 * the managed component, the learn's root rows and its discovery job. Restoring hands the job and
 * roots back to the learn only when the manager again shows the component with that same handle
 * ord.
 */
package com.syravex.dnp3.ui;

import com.syravex.dnp3.point.BDnp3PointDiscoveryJob;

import javax.baja.driver.ui.point.PointState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrLearn;

/**
 *
 * <code>Dnp3PointState</code> this is the data that remains
 * while swtiching between manager tabs.
 *
 */
public class Dnp3PointState
    extends PointState
{

////////////////////////////////////////////////////////////////
// Storage
////////////////////////////////////////////////////////////////

    protected void saveForType(BAbstractManager m)
    {
        super.saveForType(m);
        final Dnp3PointLearn l = toLearn( m.getLearn() );
        root = root( m.getCurrentValue().asComponent() );
        roots = l.getRoots();
        job = l.getDnp3Job();
    }

    protected void restoreForType(BAbstractManager m)
    {
        super.restoreForType(m);
        // Any exception here, such as a failed cast to Dnp3PointLearn, is caught and ignored,
        // leaving only what the superclass restored.
        try
        {
            final BOrd current = root( m.getCurrentValue().asComponent() );
            // The root is null if nothing was saved, so nothing is restored then.
            if( root != null && root.equals(current) )
            {
                final Dnp3PointLearn l = toLearn( m.getLearn() );
                l.setDnp3Job(job);
                l.updateRoots(roots);
            }
        }
        catch(Exception e){}
    }

    private BOrd root(BComponent comp)
    {
        return comp.getHandleOrd();
    }

    private Dnp3PointLearn toLearn(MgrLearn learn)
    {
        return (Dnp3PointLearn)learn;
    }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

    BOrd root;
    Object[] roots;
    BDnp3PointDiscoveryJob job;

}
