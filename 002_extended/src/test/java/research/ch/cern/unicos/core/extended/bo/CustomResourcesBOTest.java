/*
 * Runs CustomResourcesBO.updatePluginConfiguration against an application file in a temporary
 * folder, for an anonymous plugin with id TestPlugin and version 2.0.1. Each test writes a
 * TechnicalParameters section, runs the update, then checks the plugin parameters and the files
 * under Resources/TestPlugin. An absent or older section is brought to the current version along
 * with its resources. An up-to-date section is left alone, and its existing resources are replaced
 * only when overwrite is true.
 */
package research.ch.cern.unicos.core.extended.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.parametershandling.TechnicalParameters;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

class CustomResourcesBOTest {

  /**
   * Picks the plugin element whose name child is TestPlugin, so the update finds this plugin's
   * section and no other.
   */
  private static final String XPATH = "/UnicosApplication/TechnicalParameters/*[name='TestPlugin']";

  @TempDir
  Path app;

  /**
   * Receives the mapper of the updated configuration; it stays null when the update had nothing to
   * change, as the last test checks.
   */
  private final TechnicalParameters technicalParameters = new TechnicalParameters();
  private final AGenerationPlugin plugin = new AGenerationPlugin() {
    @Override
    public String getId() {
      return "TestPlugin";
    }

    @Override
    public String getVersionId() {
      return "2.0.1";
    }
  };

  /**
   * Wraps the section in a minimal UnicosApplication, loads it fresh, points registryLocation at
   * registry.xml in the temporary folder, runs the update and returns whatever mapper
   * technicalParameters then holds, which may be null.
   */
  private XMLConfigMapper update(String pluginSection, boolean overwrite) throws Exception {
    Path file = app.resolve("app.xml");
    Files.writeString(file, "<UnicosApplication><TechnicalParameters>" + pluginSection
        + "</TechnicalParameters></UnicosApplication>");
    XMLConfigMapper config = XMLConfigMapper.getFreshXMLConfig(new FileSystemResource(file.toFile()));
    System.setProperty("registryLocation", app.resolve("registry.xml").toString());
    new CustomResourcesBO(ResourcesManager.getInstance(), technicalParameters)
        .updatePluginConfiguration(plugin, XPATH, config, overwrite);
    return technicalParameters.getXMLConfigMapper();
  }

  private String resource(String name) throws Exception {
    return Files.readString(app.resolve("Resources/TestPlugin/" + name)).trim();
  }

  /**
   * A rules.txt containing "user" shows whether the update kept the file or replaced it with the
   * shipped one.
   */
  private void userResource() throws Exception {
    Files.createDirectories(app.resolve("Resources/TestPlugin"));
    Files.writeString(app.resolve("Resources/TestPlugin/rules.txt"), "user");
  }

  /**
   * A section at the given version whose Output:Folder is "mine", so the tests can see whether
   * user values survive.
   */
  private static String section(String version) {
    return "<plugin><name>TestPlugin</name><group><name>GeneralData</name><param><name>Version</name><value>"
        + version + "</value></param></group><group><name>Output</name><param><name>Folder</name><value>mine"
        + "</value></param></group></plugin>";
  }

  /**
   * An empty section gets the plugin added with version 2.0.1 and folder "out"; the resources,
   * including those in the sub folder, are copied, but notes.md is not.
   */
  @Test
  void absentPluginIsAddedWithResourcesAndVersion() throws Exception {
    XMLConfigMapper config = update("", false);

    assertEquals("2.0.1", config.getTechnicalParameter("TestPlugin:GeneralData:Version"));
    assertEquals("out", config.getTechnicalParameter("TestPlugin:Output:Folder"));
    assertEquals("shipped", resource("rules.txt"));
    assertEquals("shipped", resource("sub/template.py"));
    assertFalse(Files.exists(app.resolve("Resources/TestPlugin/notes.md")));
  }

  /**
   * At version 1.9 the version is raised, Folder keeps "mine", the new Added parameter appears as
   * "new", and the user's rules.txt is replaced.
   */
  @Test
  void olderPluginIsUpgradedKeepingItsValues() throws Exception {
    userResource();
    XMLConfigMapper config = update(section("1.9"), false);

    assertEquals("2.0.1", config.getTechnicalParameter("TestPlugin:GeneralData:Version"));
    assertEquals("mine", config.getTechnicalParameter("TestPlugin:Output:Folder"));
    assertEquals("new", config.getTechnicalParameter("TestPlugin:Output:Added"));
    assertEquals("shipped", resource("rules.txt"));
  }

  /**
   * At version 2.0.1 without overwrite, the user's rules.txt stays but the missing template.py is
   * still copied, and no mapper is produced. With overwrite, rules.txt is replaced while the
   * parameters stay as they were (no Added).
   */
  @Test
  void upToDatePluginResourcesAreOverwrittenOnlyWhenAsked() throws Exception {
    userResource();
    update(section("2.0.1"), false);
    assertEquals("user", resource("rules.txt"));
    assertEquals("shipped", resource("sub/template.py"));
    assertNull(technicalParameters.getXMLConfigMapper());

    XMLConfigMapper config = XMLConfigMapper.getFreshXMLConfig(new FileSystemResource(app.resolve("app.xml")));
    new CustomResourcesBO(ResourcesManager.getInstance(), technicalParameters)
        .updatePluginConfiguration(plugin, XPATH, config, true);
    assertEquals("shipped", resource("rules.txt"));
    assertNull(config.getTechnicalParameter("TestPlugin:Output:Added"));
  }
}
