// Stand-in for the host's enum values (Niagara-style station framework): ordinals and their tags.
package javax.baja.sys;

import java.util.Arrays;

public final class BEnumRange
  extends BSimple
{
  public static BEnumRange make(int[] ordinals, String[] tags) { return new BEnumRange(ordinals, tags, null); }

  BEnumRange(int[] ordinals, String[] tags, BFrozenEnum[] frozen)
  {
    this.ordinals = ordinals.clone();
    this.tags = tags.clone();
    this.frozen = frozen;
  }

  /** The tag of the ordinal, or the ordinal as text when it is not in the range. */
  public String getTag(int ordinal) { int i = index(ordinal); return i < 0 ? String.valueOf(ordinal) : tags[i]; }

  public BEnum get(int ordinal) { return get(ordinal, true); }

  /** The enum of the ordinal; one outside the range is a dynamic enum if outsideOk, else an error. */
  public BEnum get(int ordinal, boolean outsideOk)
  {
    int i = index(ordinal);
    if (i >= 0 && frozen != null) return frozen[i];
    if (i < 0 && !outsideOk) throw new IllegalArgumentException("Ordinal " + ordinal + " not in " + this);
    return BDynamicEnum.make(ordinal, this);
  }

  public BEnum get(String tag)
  {
    for (int i = 0; i < tags.length; ++i) if (tags[i].equals(tag)) return get(ordinals[i]);
    throw new IllegalArgumentException("Tag " + tag + " not in " + this);
  }

  private int index(int ordinal)
  {
    for (int i = 0; i < ordinals.length; ++i) if (ordinals[i] == ordinal) return i;
    return -1;
  }

  public String toString() { return Arrays.toString(tags); }

  public static final BEnumRange DEFAULT = make(new int[0], new String[0]);

  private final int[] ordinals;
  private final String[] tags;
  private final BFrozenEnum[] frozen;
}
