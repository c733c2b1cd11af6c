package research.ch.cern.unicos.utilities;

import java.io.File;

/**
 * Locates the installation registry: the registry file is named by the "registryLocation" system
 * property, and the repository of installed resources is the "repository" folder beside it.
 */
public class UabRegistryManager {

  /**
   * Thrown when the registryLocation property is not set.
   */
  public static class CouldNotGetRegistryManagerException extends Exception {

    private static final long serialVersionUID = 1L;

    public CouldNotGetRegistryManagerException(String message) {
      super(message);
    }
  }

  private final File registryFile;

  protected UabRegistryManager(File registryFile) {
    this.registryFile = registryFile;
  }

  public static UabRegistryManager getInstance() throws CouldNotGetRegistryManagerException {
    String registryLocation = System.getProperty("registryLocation");
    if (registryLocation == null || registryLocation.isEmpty()) {
      throw new CouldNotGetRegistryManagerException("The 'registryLocation' system property is not set.");
    }
    return new UabRegistryManager(new File(registryLocation).getAbsoluteFile());
  }

  /**
   * @return the "repository" folder beside the registry file
   */
  public String getRepositoryLocation() {
    return new File(registryFile.getParentFile(), "repository").getPath();
  }
}
