package research.ch.cern.unicos.utilities;

import research.ch.cern.unicos.updates.registry.UabRegistry;

/**
 * Reads and writes the installation registry.
 */
public interface IRegistryManager {

  /**
   * @return the registry, empty when its file does not exist yet
   */
  UabRegistry getUabRegistry();

  void saveUabRegistry(UabRegistry registry);
}
