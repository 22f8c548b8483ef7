// Stand-in for the host's user interface (Niagara-style station framework): what a command leaves behind.
package javax.baja.ui;

public interface CommandArtifact
{
}
