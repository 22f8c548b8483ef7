// Stand-in for the host's Workbench (Niagara-style station framework): a manager model whose rows may be folders.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.Type;

public interface FolderModel
{
  Type getFolderType();
}
