package research.ch.cern.unicos.resources;

/**
 * Manages the versions of the installed resources.
 */
public class ResourcesManager implements IResourcesManager {

  private static ResourcesManager instance;

  private final ArtifactVersionComparator versionComparator = new ArtifactVersionComparator();

  public static synchronized ResourcesManager getInstance() {
    if (instance == null) {
      instance = new ResourcesManager();
    }
    return instance;
  }

  @Override
  public int compareVersions(String version1, String version2) {
    return versionComparator.compare(version1, version2);
  }
}
