// Stand-in for the host's time values (Niagara-style station framework): a duration in ms.
package javax.baja.sys;

public final class BRelTime
  extends BSimple
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeSeconds(int seconds) { return new BRelTime(seconds * 1000L); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }
  public int getSeconds() { return (int)(millis / 1000); }

  public String toString() { return millis % 1000 == 0 ? millis / 1000 + "s" : millis + "ms"; }

  private final long millis;
}
