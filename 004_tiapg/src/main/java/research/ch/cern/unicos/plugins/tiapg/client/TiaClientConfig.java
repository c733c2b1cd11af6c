package research.ch.cern.unicos.plugins.tiapg.client;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;

import research.ch.cern.unicos.cpc.plcclient.PlcClientConfig;
import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesConfiguration;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.CompilerActionsConfiguration;

/**
 * Class that contains the Client actions, and is capable of setting them.
 * It also contains the environmental variables and is capable of resolving them.
 */
@Named
public class TiaClientConfig extends PlcClientConfig<BaseTiaAction> {

    /**
     * TIACli client constructor.
     *
     * @param tiaBaseActions - List of {@link BaseTiaAction}.
     */
    @Autowired
    public TiaClientConfig(List<BaseTiaAction> tiaBaseActions) {
        // Actions are keyed by name, so a later action with the same name replaces an earlier one.
        tiaBaseActions.forEach(tiaBaseAction -> this.actionsMap.put(tiaBaseAction.getName(), tiaBaseAction));
    }

    /**
     * Loads the actions from a {@link CompilerActionsConfiguration}.
     *
     * @param compilerActionsConfiguration - Contains the actions values to be loaded.
     */
    public void loadActions(CompilerActionsConfiguration compilerActionsConfiguration) {
        compilerActionsConfiguration.getConfiguration().entrySet()
                .forEach(entry -> setClientAction(entry.getKey().getName(), entry.getValue()));
    }


    /**
     * Gets those actions which execute method is true.
     *
     * @return a List of {@link BaseTiaAction}.
     */
    public List<BaseTiaAction> getActionsToExecute() {
        // Only actions flagged for execution are returned, sorted by ascending execution order.
        // The sort is stable, so ties keep the order actionsMap yields them in.
        return actionsMap.values().stream()
                .filter(PlcClientAction::isExecute)
                .sorted(Comparator.comparingInt(PlcClientAction::getExecutionOrder))
                .collect(Collectors.toList());
    }

    /**
     * Loads the {@link EnvironmentalVariablesType} from a {@link EnvironmentalVariablesConfiguration}.
     *
     * @param variablesConfiguration - Contains the environmental variables values to be loaded.
     */
    public void loadEnvironmentalVariables(EnvironmentalVariablesConfiguration variablesConfiguration) {
        variablesConfiguration.getEnvironmentalVariables().entrySet()
                .forEach(entry -> setEnvironmentValue(entry.getKey(), entry.getValue()));
    }


    /**
     * Get {@link TiaCliCommand} from {@link BaseTiaAction}.
     *
     * @param action the base action that contains the list of commands.
     */

    public List<TiaCliCommand> getResolvedCommands(BaseTiaAction action) {
        return action.getCommands().stream()
                .map(this::resolveCommand)
                .collect(Collectors.toList());
    }

    private TiaCliCommand resolveCommand(String wholeCommand) {
        return new TiaCliCommand(
                Arrays.stream(wholeCommand.split(" "))
                        .map(this::resolveVariables)
                        .collect(Collectors.toList())
        );
    }

    /**
     * Resolves variables inside a commandPart.
     * The resolved variables have the following format: %example%
     *
     * @param commandPart a part of a command to be resolved.
     * @return the resolved command part.
     */
    public String resolveVariables(String commandPart) {
        // The non-greedy match turns "%A%x%B%" into %A% and %B% rather than one span. A lone %
        // with no closing partner is left as is.
        Pattern pattern = Pattern.compile("(%.+?%)");
        Matcher matcher = pattern.matcher(commandPart);

        StringBuilder stringBuilder = new StringBuilder();
        String sub;
        int lastChange = 0;

        while (matcher.find()) {
            sub = matcher.group(1);

            stringBuilder.append(commandPart.substring(lastChange, matcher.start()));
            // Map keys include the percent signs. An unknown placeholder is dropped, not kept:
            // with %NAME% set to "proj", "dir/%NAME%.txt" gives "dir/proj.txt", and without it
            // gives "dir/.txt".
            if (environmentMap.containsKey(sub)) {
                stringBuilder.append(environmentMap.get(sub));
            }

            lastChange = matcher.end();
        }

        stringBuilder.append(commandPart.substring(lastChange, commandPart.length()));

        return stringBuilder.toString();
    }

    /**
     * Get value from environmental variable.
     *
     * @return A string with the value.
     */
    public String getEnvironmentalVariable(EnvironmentalVariablesType type) {
        // Returns null when no value is set for this placeholder.
        return environmentMap.get(type.getPlaceholder());
    }

}
