// Stand-in for the host's status model (Niagara-style station framework): has a status.
package javax.baja.status;

import javax.baja.sys.BIObject;

public interface BIStatus
  extends BIObject
{
  BStatus getStatus();
}
