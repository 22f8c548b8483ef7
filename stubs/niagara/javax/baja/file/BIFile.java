// Stand-in for the host's file space (Niagara-style station framework): a file with streams.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BIObject;

public interface BIFile
  extends BIObject
{
  BFileSpace getFileSpace();
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
}
