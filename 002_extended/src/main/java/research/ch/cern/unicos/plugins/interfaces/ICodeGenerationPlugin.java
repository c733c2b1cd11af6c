package research.ch.cern.unicos.plugins.interfaces;

import research.ch.cern.unicos.utilities.IDeviceType;

/**
 * A plugin that generates code device type by device type.
 */
public interface ICodeGenerationPlugin extends IPlugin {

  /**
   * Tells the plugin which device type is being processed.
   */
  void setCurrentDeviceType(IDeviceType deviceType);
}
