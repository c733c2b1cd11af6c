package research.ch.cern.unicos.plugins.interfaces;

/**
 * Base of the plugins that generate an application's code.
 */
public abstract class AGenerationPlugin implements IPlugin {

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
}
