// Stand-in for the host's enum values (Niagara-style station framework): an ordinal with a tag.
package javax.baja.sys;

public abstract class BEnum
  extends BSimple
  implements BIEnum
{
  public abstract int getOrdinal();
  public abstract BEnumRange getRange();

  public String getTag() { return getRange().getTag(getOrdinal()); }
  public BEnum getEnum() { return this; }
  public String toString() { return getTag(); }
}
