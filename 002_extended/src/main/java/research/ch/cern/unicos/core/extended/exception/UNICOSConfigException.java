package research.ch.cern.unicos.core.extended.exception;

/**
 * Thrown when an application configuration cannot be read, upgraded or written.
 */
public class UNICOSConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public UNICOSConfigException(Throwable cause) {
    super(cause);
  }
}
