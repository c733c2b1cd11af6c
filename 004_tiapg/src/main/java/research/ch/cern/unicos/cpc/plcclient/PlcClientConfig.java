package research.ch.cern.unicos.cpc.plcclient;

import java.util.LinkedHashMap;
import java.util.Map;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;

/**
 * Holds a client's actions by name and its environment values by placeholder.
 */
public abstract class PlcClientConfig<A extends PlcClientAction> implements IPlcClientConfig {

  protected final Map<String, A> actionsMap = new LinkedHashMap<>();
  protected final Map<String, String> environmentMap = new LinkedHashMap<>();

  /**
   * Sets whether the named action runs; an unknown name is ignored.
   */
  @Override
  public void setClientAction(String actionName, boolean execute) {
    A action = actionsMap.get(actionName);
    if (action != null) {
      action.setExecute(execute);
    }
  }

  @Override
  public void setEnvironmentValue(String placeholder, String value) {
    environmentMap.put(placeholder, value);
  }
}
