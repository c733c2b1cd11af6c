package research.ch.cern.unicos.plugins.interfaces;

/**
 * A plugin of the application builder.
 */
public interface IPlugin {

  String getId();

  String getVersionId();
}
