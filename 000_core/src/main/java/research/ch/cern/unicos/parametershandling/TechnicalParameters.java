package research.ch.cern.unicos.parametershandling;

import java.io.IOException;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Holds the configuration of the current application.
 */
public class TechnicalParameters implements ITechnicalParameters {

  private XMLConfigMapper xmlConfigMapper;

  @Override
  public XMLConfigMapper getXMLConfigMapper() {
    return xmlConfigMapper;
  }

  /**
   * @throws IllegalArgumentException if the file cannot be read
   */
  @Override
  public void applyConfig(Resource configResource) {
    try {
      xmlConfigMapper = XMLConfigMapper.getFreshXMLConfig(configResource);
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
