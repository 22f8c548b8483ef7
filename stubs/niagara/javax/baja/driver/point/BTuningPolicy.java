// Stand-in for the host's driver framework: a tuning policy named by proxy extensions.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;

public abstract class BTuningPolicy
  extends BComponent
{
}
