package research.ch.cern.unicos.core.extended.bo;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.core.io.Resource;

import research.ch.cern.unicos.core.extended.exception.ResourcesException;
import research.ch.cern.unicos.core.extended.exception.UNICOSConfigException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.resources.IResourcesManager;
import research.ch.cern.unicos.utilities.ClassPathResourcesCopier;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;
import research.ch.cern.unicos.utilities.StreamCopier;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.upgrade.ConfigFileUpgrade;

/**
 * Keeps the plugin resources and the plugin's section of the application configuration in step
 * with the plugin's version. It holds no state besides its two injected collaborators.
 */
@Named
public class CustomResourcesBO
{
  private final IResourcesManager resourcesManager;
  private final ITechnicalParameters technicalParameters;

  @Inject
  public CustomResourcesBO(IResourcesManager resourceManager, ITechnicalParameters technicalParameters)
  {
    this.resourcesManager = resourceManager;
    this.technicalParameters = technicalParameters;
  }

  /**
   * Same as the four-argument form with overwriteResources false. When the application is already
   * up to date, existing resource files are kept.
   */
  public boolean updatePluginConfiguration(IPlugin plugin, String pluginXpath, XMLConfigMapper config)
      throws ResourcesException
  {
    return updatePluginConfiguration(plugin, pluginXpath, config, false);
  }

  /**
   * Checks and updates the plugin resources in the application configuration. The following checks are made in this
   * order: IF plugin config does not exist THEN add plugin config to app config ELSE IF app plugin resources are not
   * updated (version in xml config is older than the version of the plugin) THEN merge configs and update
   * resources ELSE copy the resources, overwriting them if requested.
   * 
   * @param plugin
   *          the plugin to check
   * @param pluginXpath
   *          the plugin's xpath in the config
   * @param config
   *          the UNICOS application configuration file
   * @param overwriteResources
   *          true - the resources should be overwritten. false - otherwise
   * @return always true
   * 
   * @throws ResourcesException
   */
  public boolean updatePluginConfiguration(
      IPlugin plugin, String pluginXpath, XMLConfigMapper config, Boolean overwriteResources)
      throws ResourcesException
  {
    // This check must come first. For a plugin with no config, resourcesOutOfDate would also be
    // true because the version parameter is missing, and the upgrade path would run instead of
    // adding the plugin.
    if (!config.doesPluginConfigExist(plugin.getId())) {
      addPluginToApp(plugin, pluginXpath, config);
      return true;
    }

    // The upgrade path already copies resources with overwrite forced, so overwriteResources only
    // matters when the application is up to date.
    if (resourcesOutOfDate(plugin, config)) {
      upgradeAppPluginConfig(plugin, pluginXpath, config);
      return true;
    }

    copyPluginResources(plugin, config, overwriteResources);

    return true;
  }

  /**
   * Copies plugin resources to application absolute path
   * 
   * @param plugin
   *          to copy resources for
   * @param config
   *          the current configuration
   * @param overwrite
   *          true if resources with same names should be overwritten
   * 
   * @throws ResourcesException
   */
  private void copyPluginResources(IPlugin plugin, XMLConfigMapper config, Boolean overwrite)
      throws ResourcesException
  {
    // An IOException from resolving the application folder is wrapped. A ResourcesException from
    // the copy is wrapped too, so it ends up nested one level deeper.
    try {
      String resourcesPath = getAppPluginResourcesPath(plugin, config);
      copyPluginResources(plugin, resourcesPath, overwrite);
    } catch (IOException | ResourcesException e) {
      throw new ResourcesException(e);
    }

  }

  /**
   * Upgrades the plugin version in the application configuration.
   * 
   * @param plugin
   *          the plugin to update
   * @param pluginXpath
   *          the xPath of the plugin in the config file
   * @param config
   *          the application configuration
   * @throws ResourcesException
   *           if fails
   */
  protected void upgradeAppPluginConfig(IPlugin plugin, String pluginXpath, XMLConfigMapper config)
      throws ResourcesException
  {
    // Order matters here. The config file is upgraded on disk by path, which leaves the in-memory
    // config stale. The version is therefore written to a config reloaded from the same resource.
    // Only after that save are the technical parameters re-read from the file.
    try {
      // copy the new resources
      // pass true to force overwriting with the new resources
      copyPluginResources(plugin, config, true);

      // The configuration resource must resolve to a file on disk; otherwise getFile throws an
      // IOException.
      String configPath = config.getConfigResource().getFile().getAbsolutePath();

      // update the plugin configuration
      upgradePluginConfig(plugin.getId(), configPath);

      // reset the version in the new config
      XMLConfigMapper freshConfig = getFreshXMLConfig(config.getConfigResource());
      applyPluginVersionToParams(plugin, pluginXpath, freshConfig);

      // update the application technical parameters
      technicalParameters.applyConfig(config.getConfigResource());

    } catch (UNICOSConfigException | IOException e) {
      throw new ResourcesException(e);
    }
  }

  /**
   * Creates a new Config file from the UnicosApplication specified in configResource.
   * 
   * @param configResource
   *          the configuration resource
   * @return the newly created configuration
   */
  public XMLConfigMapper getFreshXMLConfig(Resource configResource) throws UNICOSConfigException
  {
    // Any exception from the loader is wrapped, so callers only ever see UNICOSConfigException.
    try {
      return XMLConfigMapper.getFreshXMLConfig(configResource);
    } catch (Exception e) {
      throw new UNICOSConfigException(e);
    }
  }

  /**
   * @param id
   *          The id of the plugin.
   * @param configPath
   *          The path of the existing config
   * @throws UNICOSConfigException
   */
  public void upgradePluginConfig(String id, String configPath) throws UNICOSConfigException
  {
    // Any exception from the upgrade is wrapped, so callers only ever see UNICOSConfigException.
    try {
      new ConfigFileUpgrade().upgradePluginConfig(id, configPath);
    } catch (Exception e) {
      throw new UNICOSConfigException(e);
    }
  }

  /**
   * Copies plugin config to application and applies default configuration parameters version
   * 
   * @param plugin
   *          to copy resources for
   * @param pluginXpath
   *          the plugin's xpath in the config
   * @param config
   *          the current configuration
   * @throws ResourcesException
   */
  protected void addPluginToApp(IPlugin plugin, String pluginXpath, XMLConfigMapper config) throws ResourcesException
  {
    // The steps run in this order so that the version is set and saved after the plugin config has
    // been added. applyConfig then re-reads the file only once it holds both. Any exception,
    // including runtime ones, becomes a ResourcesException.
    try {
      // step 1 - copy the plugin resources - force overwriting
      copyPluginResources(plugin, config, true);
      // step 2 - copy the plugin config
      copyPluginConfig(plugin, config);

      // step 3 - apply version of plugin to configuration
      // and save the configuration file
      applyPluginVersionToParams(plugin, pluginXpath, config);

      // update the application technical parameters
      technicalParameters.applyConfig(config.getConfigResource());

    } catch (Exception e) {
      throw new ResourcesException(e);
    }
  }

  /**
   * Returns the path of a given Plugin's resources in an application
   * 
   * @param plugin
   *          the Plugin to find out the path for
   * @param config
   *          the application configuration of which the resources folder is to be found
   * @return the path to the resources
   * @throws IOException
   */
  public String getAppPluginResourcesPath(IPlugin plugin, XMLConfigMapper config) throws IOException
  {
    String projectFolder = config.getConfigResource().getFile().getParent();
    return projectFolder + File.separator + "Resources" + File.separator + plugin.getId() + File.separator;
  }

  /**
   * Returns the absolute path of an application
   * 
   * @param config
   *          the application configuration
   * @return the string path
   * @throws IOException
   */
  public String getAppAbsolutePath(XMLConfigMapper config) throws IOException
  {
    return config.getConfigResource().getFile().getParent();
  }

  /**
   * Checks whether the plugin resources are out of date. Plugin resources are out of date if the version is missing
   * from the application configuration or is older than the plugin version.
   * 
   * @param plugin
   *          the Plugin to check resources for
   * @param config
   *          the UNICOS application configuration used for the comparison
   * @return true, if the plugin resources are out of date. false otherwise
   */
  public boolean resourcesOutOfDate(IPlugin plugin, XMLConfigMapper config)
  {
    // version exists in app config
    boolean vExists = config.doesTechnicalParameterExist(plugin.getId() + ":GeneralData:Version");
    if (!vExists) {
      return true;
    }

    // The key has the form <pluginId>:GeneralData:Version. A negative comparison means the
    // application records an older version. An equal or newer recorded version counts as up to
    // date.
    String appPluginVersion = config.getTechnicalParameter(plugin.getId() + ":GeneralData:Version");
    int vComp = resourcesManager.compareVersions(appPluginVersion, plugin.getVersionId());
    return vComp < 0;
  }

  /**
   * Applies the default version for the Plugin to the version parameter in the app cfg.
   * 
   * @param plugin
   *          the plugin to apply version for
   * @param pluginXpath
   *          the plugin's xpath in the config
   * @param config
   *          the application configuration to apply version to
   */
  protected void applyPluginVersionToParams(IPlugin plugin, String pluginXpath, XMLConfigMapper config)
  {
    // In this XPath, name='GeneralData' tests the text of a child element called name, not the
    // element's own tag. So each step selects nodes by their name child. The file is saved
    // immediately.
    config.setNodeValue(pluginXpath + "/*[name='GeneralData']/*[name='Version']", plugin.getVersionId());
    config.saveXML();
  }

  /**
   * Returns the resources of a given Plugin from the classpath. If the plugin has a resources version "4.2.1" and a
   * "PluginId/Rules-4.2/" package exists, the resources of that package are returned. Otherwise the resources in the
   * root package "PluginId/" are returned.
   * 
   * @param plugin
   *          the Plugin to get the resources for
   * @return a Resources array with the found resources
   */
  protected Resource[] getPluginResources(IPlugin plugin)
  {
    // The plugin must be an AGenerationPlugin, or the cast fails. Its resources version must also
    // contain a '.', since lastIndexOf returns -1 otherwise and substring throws.
    String resourcesVersion = ((AGenerationPlugin) plugin).getResourcesVersion();
    // (e.g. from "4.2.1" to "4.2")
    resourcesVersion = resourcesVersion.substring(0, resourcesVersion.lastIndexOf('.'));

    String pathName = plugin.getId() + "/Rules-" + resourcesVersion + "/";
    Resource[] resources;

    // try to find a more specific version of the resources
    if (getClass().getClassLoader().getResource(pathName) != null) {
      resources = PathMatchingResourceLoader.loadResources("classpath*:" + pathName);
    } else {
      // resources for more specific version not found
      // return the default resources of the plugin
      resources = PathMatchingResourceLoader.loadResources("classpath*:" + plugin.getId() + "/");
    }

    return resources;
  }

  /**
   * Copies the Plugin resources to a specified path.
   * 
   * @param plugin
   *          the Plugin to copy resources for
   * @param copyToPath
   *          the path to copy to
   * @param overwrite
   *          true - existing files and folders will be overwritten, false - otherwise
   * @throws ResourcesException
   */
  protected void copyPluginResources(IPlugin plugin, String copyToPath, Boolean overwrite) throws ResourcesException
  {
    Resource[] configResources = getPluginResources(plugin);

    try {
      // filter most common drawing and code extensions
      for (Resource resource : configResources) {
        // Each found resource is copied into the same target folder with the same overwrite flag.
        ClassPathResourcesCopier.copyResources(resource.getURI(), copyToPath, overwrite, new String[] { "xml", "py",
            "txt", "jpg", "png", "properties" });
      }
    } catch (Exception e) {
      throw new ResourcesException(e);
    }
  }

  /**
   * Copies the configuration of the plugin represented by config/config.xml to the application configuration
   * 
   * @param plugin
   *          the plugin to copy the configuration for
   * @param config
   *          the application that is incorporating the plugin
   * @throws ResourcesException
   */
  protected void copyPluginConfig(IPlugin plugin, XMLConfigMapper config) throws ResourcesException
  {
    // When the plugin ships no config/config.xml, this method does nothing.
    Resource resource = PathMatchingResourceLoader.loadResource("classpath:" + plugin.getId() + "/config/config.xml");

    if (resource != null) {
      try {
        // The classpath resource may live inside a jar, so it is copied to a real file to get the
        // path addPluginConfig needs. File.createTempFile requires a prefix of at least three
        // characters; the plugin id is used as the suffix.
        File tmp = File.createTempFile("uab", plugin.getId());
        try {
          StreamCopier.copy(resource.getInputStream(), tmp);

          config.addPluginConfig(plugin.getId(), tmp.getAbsolutePath());
        } finally {
          tmp.delete();
        }
      } catch (Exception e) {
        throw new ResourcesException(e);
      }
    }
  }
}
