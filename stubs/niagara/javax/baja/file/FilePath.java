// Stand-in for the host's file space (Niagara-style station framework): a file path, "^" = station home.
package javax.baja.file;

public class FilePath
{
  public FilePath(String body) { this.body = body; }

  public String getBody() { return body; }

  private final String body;
}
