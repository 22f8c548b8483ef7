// Stand-in for the host's jobs (Niagara-style station framework): the state of a job.
package javax.baja.job;

import javax.baja.sys.BFrozenEnum;

public final class BJobState
  extends BFrozenEnum
{
  private BJobState(int ordinal) { super(ordinal); }

  public static final BJobState unknown = new BJobState(0);
  public static final BJobState running = new BJobState(1);
  public static final BJobState canceled = new BJobState(2);
  public static final BJobState success = new BJobState(3);
  public static final BJobState failed = new BJobState(4);
}
