// Stand-in for the host's driver framework: a network's map of tuning policies.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;

public abstract class BTuningPolicyMap
  extends BComponent
{
}
