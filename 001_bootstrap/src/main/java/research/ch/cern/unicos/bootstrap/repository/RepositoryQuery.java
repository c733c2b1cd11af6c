package research.ch.cern.unicos.bootstrap.repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.IRepoSys;

/**
 * Queries the remote repository: the components are the artifacts listed in the metadata of the
 * components group, their resource packages those of the group "&lt;component group&gt;.resources",
 * and the bootstrap versions those of research.ch.cern.unicos:bootstrap.
 */
@Service
public class RepositoryQuery {

  public static final String COMPONENTS_GROUP = "research.ch.cern.unicos.components";
  public static final String BOOTSTRAP_GROUP = "research.ch.cern.unicos";
  public static final String BOOTSTRAP_ARTIFACT = "bootstrap";

  private static final Logger LOGGER = Logger.getLogger(RepositoryQuery.class.getName());

  @Inject
  private IRepoSys repoSys;

  /**
   * @return every version of every component of the repository
   * @throws IOException
   *           if the repository cannot be read
   */
  public List<IComponent> getUabComponents() throws IOException {
    List<IComponent> components = new ArrayList<>();
    for (String artifactId : repoSys.getArtifactIds(COMPONENTS_GROUP)) {
      components.addAll(getVersions(COMPONENTS_GROUP, artifactId));
    }
    return components;
  }

  /**
   * @return every version, of the component version's major version, of the resource packages of the
   *         component's group, and every version of its external resources ("groupId:artifactId");
   *         none if the repository cannot be read
   */
  public List<IInstallable> getUabComponentResources(String groupId, String version, List<String> externalResources) {
    List<IInstallable> resources = new ArrayList<>();
    int major = new DefaultArtifactVersion(version).getMajorVersion();
    try {
      for (String artifactId : repoSys.getArtifactIds(groupId + ".resources")) {
        getVersions(groupId + ".resources", artifactId).stream()
            .filter(resource -> new DefaultArtifactVersion(resource.getVersion()).getMajorVersion() == major)
            .forEach(resources::add);
      }
      for (String key : externalResources) {
        resources.addAll(getVersions(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1)));
      }
    } catch (IOException e) {
      LOGGER.log(Level.FINE, "Cannot read the resources of " + groupId + ": " + e.getMessage(), e);
    }
    return resources;
  }

  /**
   * @return the versions of the bootstrap in the repository, none if it cannot be read
   */
  public List<IComponent> getBootstrapArtifacts() {
    try {
      return getVersions(BOOTSTRAP_GROUP, BOOTSTRAP_ARTIFACT);
    } catch (IOException e) {
      LOGGER.log(Level.FINE, "Cannot read the bootstrap versions: " + e.getMessage(), e);
      return new ArrayList<>();
    }
  }

  private List<IComponent> getVersions(String groupId, String artifactId) throws IOException {
    List<IComponent> versions = new ArrayList<>();
    for (String version : repoSys.getVersions(groupId, artifactId)) {
      versions.add(new Component(groupId, artifactId, version));
    }
    return versions;
  }
}
