package research.ch.cern.unicos.parametershandling;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * The parameters of the current application.
 */
public interface ITechnicalParameters {

  /**
   * @return the configuration of the current application, or null before one is applied
   */
  XMLConfigMapper getXMLConfigMapper();

  /**
   * Makes the configuration file of the resource the current application's, reading it anew.
   */
  void applyConfig(Resource configResource);
}
