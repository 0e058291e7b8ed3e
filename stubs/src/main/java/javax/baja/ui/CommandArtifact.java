// Stand-in for the host framework's CommandArtifact: what a command leaves (the module returns none).
package javax.baja.ui;

public interface CommandArtifact
{
}
