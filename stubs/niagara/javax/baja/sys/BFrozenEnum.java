// Stand-in for the host's enum values (Niagara-style station framework): a fixed set of instances.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }

  /** The range of the class's static instances, tagged by their field names. */
  public BEnumRange getRange()
  {
    return RANGES.computeIfAbsent(getClass(), c ->
    {
      List<BFrozenEnum> l = new ArrayList<>();
      List<String> tags = new ArrayList<>();
      for (Field f : c.getDeclaredFields())
        try
        {
          if (Modifier.isStatic(f.getModifiers()) && f.getType() == c)
          {
            f.setAccessible(true);
            l.add((BFrozenEnum)f.get(null));
            tags.add(f.getName());
          }
        }
        catch (IllegalAccessException e) { throw new IllegalStateException(e); }
      int[] ords = new int[l.size()];
      for (int i = 0; i < ords.length; ++i) ords[i] = l.get(i).ordinal;
      return new BEnumRange(ords, tags.toArray(new String[0]), l.toArray(new BFrozenEnum[0]));
    });
  }

  private static final Map<Class<?>, BEnumRange> RANGES = new ConcurrentHashMap<>();

  private final int ordinal;
}
