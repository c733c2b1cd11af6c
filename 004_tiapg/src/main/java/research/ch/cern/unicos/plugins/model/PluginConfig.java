package research.ch.cern.unicos.plugins.model;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * Base of the plugin settings.
 */
public abstract class PluginConfig implements ICodeGenerationPluginConfig {

  /**
   * @throws GenerationException
   *           if the application configuration has no section for the plugin
   */
  @Override
  public void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException {
    if (!plugin.getXMLConfig().doesPluginConfigExist(plugin.getId())) {
      throw new GenerationException("The application configuration has no parameters for " + plugin.getId() + ".");
    }
  }
}
