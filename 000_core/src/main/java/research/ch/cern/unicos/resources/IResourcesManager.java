package research.ch.cern.unicos.resources;

/**
 * Manages the versions of the installed resources.
 */
public interface IResourcesManager {

  /**
   * @return a negative number, zero or a positive number as the first version is older than, equal
   *         to or newer than the second
   */
  int compareVersions(String version1, String version2);
}
