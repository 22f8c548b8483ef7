// Stand-in for the host's object model (Niagara-style station framework): a slot that runs a method.
package javax.baja.sys;

public class Action
  extends Slot
{
  Action(Class<?> owner, String name, int flags, BFacets facets, BAction body)
  {
    super(owner, name, flags, facets);
    this.body = body;
  }

  /** Set for an action added as a slot value (a BAction), which runs its own invoke. */
  final BAction body;
}
