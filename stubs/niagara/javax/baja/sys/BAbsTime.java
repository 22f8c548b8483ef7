// Stand-in for the host's time values (Niagara-style station framework): an absolute time in ms.
package javax.baja.sys;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class BAbsTime
  extends BSimple
{
  public static BAbsTime make(long millis) { return new BAbsTime(millis); }
  public static BAbsTime make() { return NULL; }
  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  private BAbsTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public boolean isNull() { return millis == 0; }
  public BAbsTime add(BRelTime t) { return make(millis + t.getMillis()); }
  public BAbsTime subtract(BRelTime t) { return make(millis - t.getMillis()); }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  /**
   * This stub always gives the JVM default zone. Niagara's BAbsTime keeps the zone each value was
   * made with.
   */
  public TimeZone getTimeZone() { return TimeZone.getDefault(); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }
  public String toString() { return isNull() ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS z").format(millis); }

  /** No time (the epoch). */
  public static final BAbsTime NULL = new BAbsTime(0);

  private final long millis;
}
