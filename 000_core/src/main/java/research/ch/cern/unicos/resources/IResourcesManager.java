package research.ch.cern.unicos.resources;

import java.util.List;

import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * Manages the versions of the installed resources.
 */
public interface IResourcesManager {

  /**
   * @return a negative number, zero or a positive number as the first version is older than, equal
   *         to or newer than the second
   */
  int compareVersions(String version1, String version2);

  /**
   * @return the resources installed for the component version whose key "groupId:artifactId" is the
   *         given one, or whose group is a sub-package of the key's group, in registry order
   */
  List<UabResource> getComponentResourcesOrSubPackageResources(String artifactId, String version, String resourceKey);
}
