package research.ch.cern.unicos.processmanagement;

/**
 * Thrown when an external task cannot be run to its end.
 */
public class TaskExecutionException extends Exception {

  private static final long serialVersionUID = 1L;

  public TaskExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
