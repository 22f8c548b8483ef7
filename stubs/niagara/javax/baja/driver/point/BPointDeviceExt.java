// Stand-in for the host's driver framework: a device's extension that holds its control points.
package javax.baja.driver.point;

import java.util.ArrayList;

import javax.baja.control.BControlPoint;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BComponent;

public abstract class BPointDeviceExt
  extends BDeviceExt
{
  /** Every control point under this extension, in point folders at any depth. */
  public BControlPoint[] getPoints()
  {
    ArrayList<BControlPoint> list = new ArrayList<>();
    addPoints(this, list);
    return list.toArray(new BControlPoint[list.size()]);
  }

  private static void addPoints(BComponent c, ArrayList<BControlPoint> list)
  {
    for (BComponent kid : c.getChildComponents())
      if (kid instanceof BControlPoint) list.add((BControlPoint)kid);
      else addPoints(kid, list);
  }
}
