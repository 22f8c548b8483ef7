// Stand-in for the host's enum values (Niagara-style station framework): an ordinal in any range.
package javax.baja.sys;

public final class BDynamicEnum
  extends BEnum
{
  public static BDynamicEnum make(int ordinal) { return make(ordinal, BEnumRange.DEFAULT); }
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range); }

  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }

  public int getOrdinal() { return ordinal; }
  public BEnumRange getRange() { return range; }

  public static final BDynamicEnum DEFAULT = make(0);

  private final int ordinal;
  private final BEnumRange range;
}
