// Stand-in for the host's naming (Niagara-style station framework): slot names and their escapes.
package javax.baja.naming;

public final class SlotPath
{
  /** Letters, '_' and (not first) digits stay; any other character becomes $xx (or $uxxxx). */
  public static String escape(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (plain(c, i)) b.append(c);
      else if (c < 256) b.append(String.format("$%02x", (int)c));
      else b.append(String.format("$u%04x", (int)c));
    }
    return b.toString();
  }

  public static boolean isValidName(String s)
  {
    if (s == null || s.isEmpty()) return false;
    for (int i = 0; i < s.length(); ++i)
    {
      char c = s.charAt(i);
      if (plain(c, i)) continue;
      int n = c != '$' ? 0 : i + 1 < s.length() && s.charAt(i + 1) == 'u' ? 5 : 2;
      if (n == 0 || i + n >= s.length()) return false;
      for (int j = i + (n == 5 ? 2 : 1); j <= i + n; ++j) if (Character.digit(s.charAt(j), 16) < 0) return false;
      i += n;
    }
    return true;
  }

  public static void verifyValidName(String s)
  {
    if (!isValidName(s)) throw new IllegalArgumentException("Invalid name: " + s);
  }

  private static boolean plain(char c, int i)
  {
    return c < 128 && (Character.isLetter(c) || c == '_' || (i > 0 && Character.isDigit(c)));
  }
}
