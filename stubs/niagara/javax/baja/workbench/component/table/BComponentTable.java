// Stand-in for the host's Workbench (Niagara-style station framework): a table whose rows are components.
package javax.baja.workbench.component.table;

public abstract class BComponentTable
{
}
