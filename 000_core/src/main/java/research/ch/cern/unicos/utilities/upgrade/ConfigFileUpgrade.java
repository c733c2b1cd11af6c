package research.ch.cern.unicos.utilities.upgrade;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;
import org.w3c.dom.Element;

import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Upgrades the plugin sections of an application configuration file.
 */
public class ConfigFileUpgrade {

  /**
   * Brings the application's section of the plugin up to the config the plugin ships in
   * "&lt;pluginId&gt;/config/config.xml": the parameters and groups it lacks are added, the values
   * already set are kept. The file is saved.
   *
   * @throws IOException if a file cannot be read, or the application has no section for the plugin
   */
  public void upgradePluginConfig(String pluginId, String configPath) throws IOException {
    XMLConfigMapper config = new XMLConfigMapper(new FileSystemResource(configPath));
    Element technicalParameters = XMLConfigMapper.getChildren(config.getDocument().getDocumentElement(),
        "TechnicalParameters").stream().findFirst().orElse(null);
    Element appSection = technicalParameters == null ? null : XMLConfigMapper.findNode(technicalParameters, pluginId);
    if (appSection == null) {
      throw new IOException("The application has no configuration for the plugin " + pluginId);
    }
    try (InputStream input = new ClassPathResource(pluginId + "/config/config.xml").getInputStream()) {
      addMissingNodes(XMLConfigMapper.parse(input).getDocumentElement(), appSection);
    }
    config.saveXML();
  }

  private void addMissingNodes(Element shipped, Element app) {
    for (Element shippedChild : XMLConfigMapper.getChildren(shipped, null)) {
      String name = XMLConfigMapper.getChildren(shippedChild, "name").stream().findFirst()
          .map(Element::getTextContent).map(String::trim).orElse(null);
      if (name == null) {
        continue;
      }
      Element appChild = XMLConfigMapper.findNode(app, name);
      if (appChild == null) {
        app.appendChild(app.getOwnerDocument().importNode(shippedChild, true));
      } else {
        addMissingNodes(shippedChild, appChild);
      }
    }
  }
}
