package research.ch.cern.unicos.userreport;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Generates the user report: every record of a {@link UABLogger} is written as one line
 * "LEVEL [TYPE] message" to the standard output, followed by the stack trace of its throwable.
 */
public class UserReportGenerator extends Handler {

  /** The kind of a report entry. */
  public enum type {
    PROGRAM
  }

  private static final UserReportGenerator INSTANCE = new UserReportGenerator();

  public static UserReportGenerator getInstance() {
    return INSTANCE;
  }

  @Override
  public synchronized void publish(LogRecord logRecord) {
    if (!isLoggable(logRecord)) {
      return;
    }
    Object[] parameters = logRecord.getParameters();
    type entryType = parameters != null && parameters.length > 0 && parameters[0] instanceof type
        ? (type) parameters[0] : type.PROGRAM;
    StringBuilder line = new StringBuilder(logRecord.getLevel() + " [" + entryType + "] " + logRecord.getMessage());
    if (logRecord.getThrown() != null) {
      StringWriter trace = new StringWriter();
      logRecord.getThrown().printStackTrace(new PrintWriter(trace));
      line.append(System.lineSeparator()).append(trace);
    }
    System.out.println(line);
  }

  @Override
  public void flush() {
    System.out.flush();
  }

  @Override
  public void close() {
    flush();
  }
}
