package research.ch.cern.unicos.cpc.plcclient;

/**
 * Thrown when a PLC client cannot run an action.
 */
public class PlcClientExecutionException extends Exception {

  private static final long serialVersionUID = 1L;

  public PlcClientExecutionException(String message) {
    super(message);
  }

  public PlcClientExecutionException(String message, Throwable cause) {
    super(message, cause);
  }
}
