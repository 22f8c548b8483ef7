// Stand-in for the host's worker model (Niagara-style station framework): a pending result.
package javax.baja.util;

public interface IFuture
{
}
