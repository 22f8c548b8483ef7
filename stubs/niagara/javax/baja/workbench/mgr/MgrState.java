// Stand-in for the host's Workbench (Niagara-style station framework): what a manager keeps between tab switches.
package javax.baja.workbench.mgr;

public abstract class MgrState
{
  /** Hooks for subclasses: the headless manager itself has no selection or layout to keep. */
  protected void saveForType(BAbstractManager m) {}

  protected void restoreForType(BAbstractManager m) {}
}
