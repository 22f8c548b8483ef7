// Stand-in for the host's collections (Niagara-style station framework): walks a sequence.
package javax.baja.sys;

public interface Cursor
{
  boolean next();
  Object get();
}
