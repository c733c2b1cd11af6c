package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * The base of all TIA actions
 */
public abstract class BaseTiaAction extends PlcClientAction {

  /**
   * The {@link UABLogger} to be used
   */
  protected final UABLogger uabLogger = UABLogger.getLogger();

  /**
   * The {@link OpennessScriptManager} instance to be used for managing the scripts for the action
   */
  @Inject
  protected OpennessScriptManager opennessScriptManager;

  /**
   * The paths of the properties needed in order to configure the action.
   */
  private final List<String> propertyPaths;

  /**
   * The list of commands to be executed for this TIA client action
   */
  private final List<String> commands;

  /**
   * Constructor - creates a TIA client action out of a single property path.
   *
   * @param executionOrder
   *     the order in which the action will be executed among the others
   * @param actionName
   *     the name of the action
   * @param propertyPath
   *     property path which is needed to configure the action
   * @param commands
   *     the commands which should be invoked within the action
   */
  public BaseTiaAction(final int executionOrder, final String actionName, final String propertyPath, final List<String> commands) {
    // The list from Collections.singletonList cannot be modified, and it is stored as given.
    this(executionOrder, actionName, Collections.singletonList(propertyPath), commands);
  }

  /**
   * Constructor for an instance with the specified parameters.
   *
   * @param executionOrder
   *     the order in which the action will be executed among the others
   * @param actionName
   *     the name of the action
   * @param propertyPaths
   *     the property paths needed to configure the action
   * @param commands
   *     the commands which should be invoked within the action
   */
  public BaseTiaAction(final int executionOrder,
      final String actionName,
      final List<String> propertyPaths,
      final List<String> commands) {
    super(executionOrder, actionName);
    // Property paths are stored without copying, so getPropertyPaths returns the caller's list.
    // Commands are copied because configureAction clears and refills them. Subclasses pass
    // fixed-size lists from Arrays.asList or Collections.emptyList, which would throw on clear.
    this.propertyPaths = propertyPaths;
    this.commands = new ArrayList<>(commands);
  }

  /**
   * Obtains the property paths needed to configure the client
   *
   * @return the paths to the specific properties needed to configure the action
   */
  public List<String> getPropertyPaths() {
    return propertyPaths;
  }

  /**
   * Obtains the commands which need to be executed to perform the action
   *
   * @return Commands specific to executing the current action
   */
  public List<String> getCommands() {
    // Returns the internal mutable list, so replacements made by configureAction are visible here.
    return commands;
  }

  /**
   * Configures the action based on the specified parameters. If new commands are given, they replace the
   * current ones.
   *
   * @param actionParameters
   *     mapping of the parameter names to their values
   * @param newCommands
   *     commands replacing the current ones, ignored when empty
   * @return true if all parameter values are "true", false otherwise
   */
  public boolean configureAction(final Map<String, String> actionParameters, final List<String> newCommands) {
    // An empty list keeps the commands set in the constructor. A null list throws
    // NullPointerException.
    if (!newCommands.isEmpty()) {
      commands.clear();
      commands.addAll(newCommands);
    }

    // Boolean.parseBoolean is true only for "true" in any case; null or any other text is false.
    // For example, {"a":"TRUE","b":"yes"} gives false. An empty map gives true, because allMatch
    // on an empty stream is true.
    return actionParameters.values().stream().map(Boolean::parseBoolean).allMatch(parameterValue -> parameterValue);
  }

  /**
   * Runs the actions implemented client to perform the assigned task(s).
   * As default behavior, this will invoke the TIA-CLI executor passed as a parameter.
   * This method can be overwritten if an action encompasses more complex functionality.
   *
   * @param tiaClientConfig
   *     TIA-CLI client specific configuration
   * @param tiaCliExecutor
   *     a functional interface responsible with invoking TIA-CLI and executing the client commands.
   *     It will return the client's exit code or throw {@code PlcClientExecutionException} in case of failure.
   * @return the value returned by the executor (the client's exit code)
   * @throws PlcClientExecutionException
   *     thrown when the client execution was unsuccessful
   */
  public int executeAction(final TiaClientConfig tiaClientConfig,
      final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
    // The default only runs the executor. Subclasses fill in the openness script first and then
    // call this.
    return tiaCliExecutor.get();
  }
}
