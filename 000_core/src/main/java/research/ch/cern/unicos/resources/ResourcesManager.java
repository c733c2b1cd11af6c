/*
 * Looks up installed resource packages in the installation registry and compares versions with
 * ArtifactVersionComparator. getInstance wraps UabRegistryManager.getInstance and turns its
 * failure into CouldNotGetResourcesManagerException. Each lookup calls getUabRegistry, which
 * unmarshals the registry file again.
 */
package research.ch.cern.unicos.resources;

import java.util.List;
import java.util.stream.Collectors;

import research.ch.cern.unicos.resources.exceptions.CouldNotGetResourcesManagerException;
import research.ch.cern.unicos.updates.registry.UabResource;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * Manages the versions of the resources installed in the registry.
 */
public class ResourcesManager implements IResourcesManager {

  private final ArtifactVersionComparator versionComparator = new ArtifactVersionComparator();
  private final IRegistryManager registryManager;

  private ResourcesManager(IRegistryManager registryManager) {
    this.registryManager = registryManager;
  }

  /**
   * @throws CouldNotGetResourcesManagerException
   *           if the registry cannot be located (no registryLocation property)
   */
  public static ResourcesManager getInstance() throws CouldNotGetResourcesManagerException {
    try {
      return new ResourcesManager(UabRegistryManager.getInstance());
    } catch (UabRegistryManager.CouldNotGetRegistryManagerException e) {
      throw new CouldNotGetResourcesManagerException(e);
    }
  }

  @Override
  public int compareVersions(String version1, String version2) {
    return versionComparator.compare(version1, version2);
  }

  @Override
  public List<UabResource> getComponentResourcesOrSubPackageResources(String artifactId, String version,
      String resourceKey) {
    // The key is split at its first colon, so "a.b:res" gives group "a.b" and artifact "res". A
    // key with no colon makes indexOf return -1, and substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    String groupId = resourceKey.substring(0, resourceKey.indexOf(':'));
    String resourceArtifactId = resourceKey.substring(resourceKey.indexOf(':') + 1);
    // Keeps the components whose artifactId and version match exactly, then their resources with
    // the same artifactId whose group equals the key's group or starts with it plus a dot: group
    // "a.b" accepts "a.b.c" but not "a.bc".
    return registryManager.getUabRegistry().getUabComponents().getUabComponent().stream()
        .filter(component -> component.getArtifactId().equals(artifactId) && component.getVersion().equals(version))
        .flatMap(component -> component.getUabResources().stream())
        .filter(resource -> resource.getArtifactId().equals(resourceArtifactId)
            && (resource.getGroupId().equals(groupId) || resource.getGroupId().startsWith(groupId + ".")))
        .collect(Collectors.toList());
  }
}
