package research.ch.cern.unicos.cpc.plcclient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Level;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.processmanagement.TaskExecutionException;
import research.ch.cern.unicos.processmanagement.output.DefaultOutputLineProcessor;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * A client that runs a PLC tool as several processes, one command at a time, handing each
 * process's output lines to its output processor.
 */
public abstract class MultiCallPlcClient<T extends DefaultOutputLineProcessor> implements IPlcClient {

  /** The user report. */
  protected final UABLogger uabLogger = UABLogger.getLogger();

  private final Set<Consumer<PlcClientAction>> listeners = new LinkedHashSet<>();

  protected abstract T getOutputLineProcessor();

  /**
   * @return the result of a command from its output and exit value
   */
  protected abstract int parseProcessResults(T outputProcessor, int retValue) throws TaskExecutionException;

  protected abstract T configureOutputProcessor(T outputProcessor, boolean printHeader);

  @Override
  public void addListener(Consumer<PlcClientAction> listener) {
    listeners.add(listener);
  }

  /**
   * Runs the command and collects its output (standard output and error) in the output processor.
   *
   * @return the result that {@link #parseProcessResults} makes of the exit value
   * @throws IOException
   *           if the command cannot be started
   * @throws TaskExecutionException
   *           if the wait for the command is interrupted
   */
  protected int executeCommand(List<String> command, boolean printHeader, String projectName)
      throws IOException, TaskExecutionException {
    T outputProcessor = configureOutputProcessor(getOutputLineProcessor(), printHeader);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      for (String line = output.readLine(); line != null; line = output.readLine()) {
        outputProcessor.addOutputLine(line);
      }
    }
    try {
      return parseProcessResults(outputProcessor, process.waitFor());
    } catch (InterruptedException e) {
      process.destroy();
      Thread.currentThread().interrupt();
      throw new TaskExecutionException("Interrupted while running " + command + " for " + projectName, e);
    }
  }

  /**
   * Parses the output collected for the last command of the action into the user report.
   */
  protected void executeActionOutputParser(PlcClientAction action) {
    getOutputLineProcessor().parseOutput();
  }

  protected void notifyListeners(PlcClientAction action) {
    listeners.forEach(listener -> listener.accept(action));
  }

  protected void log(Level level, String message) {
    uabLogger.log(level, message);
  }
}
