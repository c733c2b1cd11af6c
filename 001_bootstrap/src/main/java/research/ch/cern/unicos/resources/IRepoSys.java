package research.ch.cern.unicos.resources;

import java.io.IOException;
import java.util.List;

import org.eclipse.aether.artifact.Artifact;
import org.eclipse.aether.repository.RemoteRepository;

/**
 * The repository system: the remote repositories and the local one that artifacts are fetched into.
 */
public interface IRepoSys {

  void setRepositories(List<RemoteRepository> repositories);

  /**
   * @return the description of the artifact's POM, or null if it has none or cannot be had
   */
  String getArtifactDescription(String groupId, String artifactId, String version);

  /**
   * @return the artifacts that the group's metadata lists
   * @throws IOException
   *           if no repository has the group's metadata
   */
  List<String> getArtifactIds(String groupId) throws IOException;

  /**
   * @return the versions of the artifact, oldest first
   * @throws IOException
   *           if no repository has the artifact's metadata
   */
  List<String> getVersions(String groupId, String artifactId) throws IOException;

  /**
   * Fetches the artifact's jar into the local repository, unless it is there already.
   *
   * @return the artifact, with its file
   */
  Artifact resolveArtifact(String groupId, String artifactId, String version) throws IOException;
}
