package research.ch.cern.unicos.plugins.interfaces;

import java.util.Optional;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Base of the plugins that generate an application's code. A plugin reads its parameters,
 * "&lt;pluginId&gt;:&lt;path&gt;", from the technical parameters of the current application.
 */
public abstract class AGenerationPlugin implements IPlugin {

  /** The user report. */
  protected final UABLogger uabLogger = UABLogger.getLogger();

  /**
   * @return the version of the jar the plugin comes from
   */
  @Override
  public String getVersionId() {
    return getClass().getPackage().getImplementationVersion();
  }

  /**
   * @return the version of the resources the plugin ships, its own version
   */
  public String getResourcesVersion() {
    return getVersionId();
  }

  /**
   * @return the configuration of the current application
   */
  public XMLConfigMapper getXMLConfig() {
    return CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class).getXMLConfigMapper();
  }

  /**
   * @return the value of the plugin's technical parameter, or null if there is none
   */
  public String getPluginParameter(String path) {
    return getXMLConfig().getTechnicalParameter(getId() + ":" + path);
  }

  /**
   * @return the plugin's path parameter made absolute against the application folder
   */
  public String getPluginConfigPath(String path) {
    return AbsolutePathBuilder.getAbsolutePath(getPluginParameter(path));
  }

  /**
   * @return the application's resources package (application parameter
   *         GeneralData:ResourcesPackage), or empty when there is none or it cannot be read
   */
  public Optional<ResourcesPackageConfig> getResourcesConfig() {
    String path = getXMLConfig().getApplicationParameter("GeneralData:ResourcesPackage");
    if (path == null) {
      return Optional.empty();
    }
    try {
      return Optional.of(ResourcesPackageConfig.getInstanceFromFile(AbsolutePathBuilder.getAbsolutePath(path)));
    } catch (ResourcesPackageConfigException e) {
      uabLogger.warning(e.getMessage() + ": " + e.getCause());
      return Optional.empty();
    }
  }

  /**
   * @throws GenerationException
   *           if the thread running the generation was interrupted
   */
  protected void checkGenerationInterrupted() throws GenerationException {
    if (Thread.currentThread().isInterrupted()) {
      throw new GenerationException("The generation of " + getId() + " was interrupted.");
    }
  }
}
