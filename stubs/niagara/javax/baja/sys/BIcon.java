// Stand-in for the host's icons (Niagara-style station framework): an icon named by its image file.
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  /** A standard icon of the host, by image file name. */
  public static BIcon std(String name) { return new BIcon(name); }

  private BIcon(String name) { this.name = name; }

  public String toString() { return name; }

  private final String name;
}
