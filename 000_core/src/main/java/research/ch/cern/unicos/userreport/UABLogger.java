package research.ch.cern.unicos.userreport;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logger whose messages make up the user report. Every UABLogger publishes to the
 * {@link UserReportGenerator}; the plain java.util.logging calls work as on any logger.
 */
public class UABLogger extends Logger {

  private static final String DEFAULT_NAME = "UABLogger";

  protected UABLogger(String name) {
    super(name, null);
    addHandler(UserReportGenerator.getInstance());
    setUseParentHandlers(false);
  }

  public static UABLogger getLogger() {
    return getLogger(DEFAULT_NAME);
  }

  /**
   * Returns the user report logger of the given name, creating and registering it on first use.
   */
  public static synchronized UABLogger getLogger(String name) {
    LogManager manager = LogManager.getLogManager();
    Logger logger = manager.getLogger(name);
    if (!(logger instanceof UABLogger)) {
      logger = new UABLogger(name);
      manager.addLogger(logger);
    }
    return (UABLogger) manager.getLogger(name);
  }

  /**
   * Logs a message of the given report type.
   */
  public void log(Level level, String msg, UserReportGenerator.type type) {
    LogRecord logRecord = new LogRecord(level, msg);
    logRecord.setLoggerName(getName());
    logRecord.setParameters(new Object[] { type });
    log(logRecord);
  }

  /**
   * Reports a severe error with the throwable's stack trace.
   */
  public void showSevereErrorWithStackTrace(Throwable e, String msg) {
    log(Level.SEVERE, msg, e);
  }
}
