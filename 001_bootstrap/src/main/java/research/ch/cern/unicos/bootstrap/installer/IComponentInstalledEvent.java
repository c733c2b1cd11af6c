package research.ch.cern.unicos.bootstrap.installer;

import org.eclipse.aether.artifact.Artifact;

import research.ch.cern.unicos.interfaces.IComponent;

/**
 * A component fetched into the local repository, with its resolved artifact.
 */
public interface IComponentInstalledEvent {

  IComponent getComponent();

  Artifact getArtifact();
}
