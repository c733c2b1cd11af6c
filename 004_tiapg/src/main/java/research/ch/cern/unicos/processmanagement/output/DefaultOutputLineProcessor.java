package research.ch.cern.unicos.processmanagement.output;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Collects the output lines of an external process, then parses them one by one into the user
 * report. By default a non-blank line is reported as it is.
 */
public class DefaultOutputLineProcessor {

  private final UABLogger uabLogger = UABLogger.getLogger();
  private final List<String> output = new ArrayList<>();

  public void addOutputLine(String line) {
    output.add(line);
  }

  /**
   * Parses the collected lines with {@link #processLine(String)}, then forgets them.
   */
  public void parseOutput() {
    List<String> lines = new ArrayList<>(output);
    output.clear();
    lines.forEach(this::processLine);
  }

  /**
   * Forgets the collected lines.
   */
  public void cleanOutputString() {
    output.clear();
  }

  protected void processLine(String line) {
    if (!line.trim().isEmpty()) {
      log(Level.INFO, line);
    }
  }

  protected void log(Level level, String message) {
    uabLogger.log(level, message);
  }
}
