package research.ch.cern.unicos.plugins.model;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * The settings of a code generation plugin, read from the application configuration.
 */
public interface ICodeGenerationPluginConfig {

  void loadPluginParameters(AGenerationPlugin plugin) throws GenerationException;
}
