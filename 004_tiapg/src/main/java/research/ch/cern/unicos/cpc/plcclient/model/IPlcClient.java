package research.ch.cern.unicos.cpc.plcclient.model;

import java.util.function.Consumer;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;

/**
 * A client that runs PLC tool actions.
 */
public interface IPlcClient {

  /**
   * Adds a listener told of each command of an action that ends successfully; adding the same
   * listener again has no effect.
   */
  void addListener(Consumer<PlcClientAction> listener);
}
