/*
 * Runs the enabled TIA actions, in their execution order, by launching cmd.exe once for each
 * resolved command of each action. run clears the output processor and asks TiaClientConfig for
 * the actions to execute. It gives each action a callback that runs that action's commands, and
 * stops at the first nonzero result. For each command, the error count is reset, the process runs
 * and the action's output parser is invoked. Listeners are notified only when the exit code is 0
 * and the processor reports success.
 */
package research.ch.cern.unicos.plugins.tiapg.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;

import research.ch.cern.unicos.cpc.plcclient.MultiCallPlcClient;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.output.TiaOutputLineProcessor;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;

/**
 * Represents the Client which will execute the TiaCli.
 */
@Named
public class TiaClient extends MultiCallPlcClient<TiaOutputLineProcessor> {
    /**
     * Put first in every process command, so the resolved command parts become its arguments.
     */
    private static final String CLIENT_NAME = "cmd.exe";

    private final TiaClientConfig tiaClientConfig;
    private final TiaOutputLineProcessor tiaOutputLineProcessor;

    @Autowired
    private OpennessScriptManager opennessScriptManager;

    /**
     * Creates a instance of the {@link TiaClient} class.
     *
     * @param tiaClientConfig          Contains the configuration needed to run the client and its actions.
     * @param tiaOutputLineProcessor An implementation of {@link TiaOutputLineProcessor}.
     */
    @Inject
    public TiaClient(TiaClientConfig tiaClientConfig, TiaOutputLineProcessor tiaOutputLineProcessor) {
        this.tiaClientConfig = tiaClientConfig;
        this.tiaOutputLineProcessor = tiaOutputLineProcessor;
    }

    /**
     * Returns the instance of the client's {@link TiaOutputLineProcessor}.
     *
     * @return the instance of the client's {@link TiaOutputLineProcessor}.
     */
    @Override
    protected TiaOutputLineProcessor getOutputLineProcessor() {
        return this.tiaOutputLineProcessor;
    }

    /**
     * Passes the exit code through unchanged; output-based failure is checked in
     * executeCliCommands through isSuccess instead.
     */
    @Override
    protected int parseProcessResults(TiaOutputLineProcessor outputProcessor, int retValue) throws TaskExecutionException {
        return retValue;
    }

    protected void killCompilationStep(String projectName) throws TaskExecutionException {

    }

    /**
     * Always false here: no command is treated as a compilation step.
     */
    protected boolean isCompilationStep(List<String> command) {
        return false;
    }

    /**
     * Returns the processor unchanged; printHeader has no effect.
     */
    @Override
    protected TiaOutputLineProcessor configureOutputProcessor(TiaOutputLineProcessor outputProcessor, boolean printHeader) {
        return outputProcessor;
    }

    public int run(String projectName) throws PlcClientExecutionException {
        this.getOutputLineProcessor().cleanOutputString();

        final List<BaseTiaAction> actions = this.tiaClientConfig.getActionsToExecute();
        for (BaseTiaAction action : actions) {
            // The callback runs all commands of this action; a nonzero value returned by
            // executeAction ends the loop and skips the remaining actions.
            int result = action.executeAction(this.tiaClientConfig, () -> {
                return executeCliCommands(projectName, CLIENT_NAME, action);
            });

            if (result != 0) {
                return result;
            }
        }

        return 0;
    }

    /**
     * Returns at the first command that fails; later commands of the same action do not run.
     */
    private int executeCliCommands(String projectName, String clientFile, BaseTiaAction action) throws PlcClientExecutionException {
        for (TiaCliCommand command : this.tiaClientConfig.getResolvedCommands(action)) {

            List<String> processBuilderCommand = new ArrayList<>();

            // Example: resolved parts [/c, tool, arg] become [cmd.exe, /c, tool, arg].
            processBuilderCommand.add(clientFile);
            processBuilderCommand.addAll(command.getParts());

            log(Level.INFO, "Executing command: " + processBuilderCommand.stream().collect(Collectors.joining(" ")));

            try {
                // Reset before each command, so this command's error count starts from zero.
                this.tiaOutputLineProcessor.resetNumErrors();

                int result = executeCommand(processBuilderCommand, true, projectName);
                // The action's output parser runs after every command, whatever its exit code,
                // before that code is checked.
                executeActionOutputParser(action);

                if (result == 0) {
                    if (this.tiaOutputLineProcessor.isSuccess()) {
                        notifyListeners(action);
                    } else {
                        // Exit code 0 with unsuccessful output is still reported as failure (-1),
                        // so run stops.
                        return -1;
                    }
                } else {
                    return result;
                }

            } catch (IOException | TaskExecutionException e) {
                String message = "Exception executing the TIACli : " + e.getMessage();
                uabLogger.log(Level.SEVERE, message, e);
                throw new PlcClientExecutionException(message);
            }
        }
        // Reached when every command succeeded, or when the action has no commands at all.
        return 0;
    }
}
