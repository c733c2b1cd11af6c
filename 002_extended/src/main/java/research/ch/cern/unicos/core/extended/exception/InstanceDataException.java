package research.ch.cern.unicos.core.extended.exception;

/**
 * Thrown when an instance cannot be added to a specification.
 */
public class InstanceDataException extends Exception {

  private static final long serialVersionUID = 1L;

  public InstanceDataException(Throwable cause) {
    super(cause);
  }
}
