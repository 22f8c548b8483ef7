// Stand-in for the host's Workbench (Niagara-style station framework): a headless manager view on a component.
package javax.baja.workbench.mgr;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.workbench.BWbShell;

public abstract class BAbstractManager
  extends BObject
{
  /** This manager on value (its current value) in a new headless shell: makes the parts and their columns. */
  public BAbstractManager make(BObject value)
  {
    this.value = value;
    controller = makeController();
    model = makeModel();
    learn = makeLearn();
    model.getColumns();
    learn.getColumns();
    return this;
  }

  public BObject getCurrentValue() { return value; }
  public BWbShell getWbShell() { return shell; }
  public MgrController getController() { return controller; }
  public MgrModel getModel() { return model; }
  public MgrLearn getLearn() { return learn; }

  /** Rows are read from the current value each time; a job's end is passed to the learn (jobComplete). */
  public void registerForComponentEvents(BComponent c)
  {
    if (c instanceof BJob) learn.watch((BJob)c);
  }

  /** The tab state when the manager is left: a new state that saved this manager. */
  public MgrState saveState()
  {
    MgrState s = makeState();
    s.saveForType(this);
    return s;
  }

  /** Back to a manager of the same type: the state restores itself onto this one. */
  public void restoreState(MgrState s) { s.restoreForType(this); }

  protected abstract MgrController makeController();
  protected abstract MgrModel makeModel();
  protected abstract MgrLearn makeLearn();
  protected abstract MgrState makeState();

  private BObject value;
  private final BWbShell shell = new BWbShell();
  private MgrController controller;
  private MgrModel model;
  private MgrLearn learn;
}
