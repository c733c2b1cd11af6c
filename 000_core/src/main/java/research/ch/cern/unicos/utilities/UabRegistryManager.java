package research.ch.cern.unicos.utilities;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import research.ch.cern.unicos.updates.registry.UabRegistry;

/**
 * The installation registry: its file is named by the "registryLocation" system property, and the
 * repository of the installed artifacts and resources is the "repository" folder beside it.
 */
public class UabRegistryManager implements IRegistryManager {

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

  /**
   * @throws IllegalStateException
   *           if the registry file cannot be read
   */
  @Override
  public UabRegistry getUabRegistry() {
    if (!registryFile.exists()) {
      return new UabRegistry();
    }
    try {
      return (UabRegistry) JAXBContext.newInstance(UabRegistry.class).createUnmarshaller().unmarshal(registryFile);
    } catch (JAXBException e) {
      throw new IllegalStateException("Cannot read the registry " + registryFile + ": " + e, e);
    }
  }

  /**
   * @throws IllegalStateException
   *           if the registry file cannot be written
   */
  @Override
  public void saveUabRegistry(UabRegistry registry) {
    try {
      registryFile.getParentFile().mkdirs();
      Marshaller marshaller = JAXBContext.newInstance(UabRegistry.class).createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      marshaller.marshal(registry, registryFile);
    } catch (JAXBException e) {
      throw new IllegalStateException("Cannot write the registry " + registryFile + ": " + e, e);
    }
  }
}
