package research.ch.cern.unicos.cpc.plcclient.model;

/**
 * The configuration of a PLC client: which actions run, and the environment values its commands
 * use.
 */
public interface IPlcClientConfig {

  void setClientAction(String actionName, boolean execute);

  void setEnvironmentValue(String placeholder, String value);
}
