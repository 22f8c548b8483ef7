// Stand-in for the host's status model (Niagara-style station framework): status bits of a value.
package javax.baja.status;

import javax.baja.sys.BSimple;

public final class BStatus
  extends BSimple
{
  /**
   * This stub has five status bits. Niagara's BStatus also has alarm, overridden and unacked-alarm
   * bits.
   */
  public static final int DISABLED = 1;
  public static final int FAULT = 2;
  public static final int DOWN = 4;
  public static final int STALE = 8;
  public static final int NULL = 16;

  private BStatus(int bits) { this.bits = bits; }

  public boolean isFault() { return (bits & FAULT) != 0; }
  /** None of disabled, fault, down, stale. */
  public boolean isOk() { return (bits & (DISABLED | FAULT | DOWN | STALE)) == 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    String[] names = { "disabled", "fault", "down", "stale", "null" };
    for (int i = 0; i < names.length; ++i) if ((bits & (1 << i)) != 0) s.append(s.length() > 0 ? "," : "").append(names[i]);
    return "{" + (s.length() == 0 ? "ok" : s) + "}";
  }

  public static final BStatus ok = new BStatus(0);
  public static final BStatus disabled = new BStatus(DISABLED);
  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus down = new BStatus(DOWN);
  public static final BStatus stale = new BStatus(STALE);
  public static final BStatus nullStatus = new BStatus(NULL);

  private final int bits;
}
