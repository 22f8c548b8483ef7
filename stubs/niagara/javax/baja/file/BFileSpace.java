// Stand-in for the host's file space (Niagara-style station framework): the files under the station home.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BObject;

public class BFileSpace
  extends BObject
{
  public BFileSpace(File home)
  {
    if (home == null) throw new IllegalStateException("No station home");
    this.home = home;
  }

  /** The file at path ("^a/b" is a/b under the home), which need not exist. */
  public BIFile get(FilePath path) { return new LocalFile(this, path); }

  /** The file at path, made (empty, with its folders) if it does not exist. */
  public BIFile makeFile(FilePath path) throws IOException
  {
    File f = toFile(path);
    f.getParentFile().mkdirs();
    f.createNewFile();
    return get(path);
  }

  File toFile(FilePath path)
  {
    String b = path.getBody();
    return b.startsWith("^") ? new File(home, b.substring(1)) : new File(b);
  }

  public static final class LocalFile
    extends BObject
    implements BIFile
  {
    LocalFile(BFileSpace space, FilePath path) { this.space = space; this.path = path; }

    public BFileSpace getFileSpace() { return space; }
    public InputStream getInputStream() throws IOException { return new FileInputStream(space.toFile(path)); }

    public OutputStream getOutputStream() throws IOException
    {
      File f = space.toFile(path);
      f.getParentFile().mkdirs();
      return new FileOutputStream(f);
    }

    private final BFileSpace space;
    private final FilePath path;
  }

  private final File home;
}
