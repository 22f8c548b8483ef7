// Stand-in for the host's control framework: an extension of a control point.
package javax.baja.control;

import javax.baja.sys.BComponent;

public abstract class BPointExtension
  extends BComponent
{
  public BControlPoint getParentPoint()
  {
    return getParent() instanceof BControlPoint ? (BControlPoint)getParent() : null;
  }
}
