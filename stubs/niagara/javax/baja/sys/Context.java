// Stand-in for the host's object model (Niagara-style station framework): the context of a call.
package javax.baja.sys;

public interface Context
{
  /** Passed while values are being decoded (loaded), not edited. */
  Context decoding = new Context() {};
}
