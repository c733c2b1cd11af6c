package research.ch.cern.unicos.core.extended.exception;

/**
 * Thrown when the plugin resources of an application cannot be updated.
 */
public class ResourcesException extends Exception {

  private static final long serialVersionUID = 1L;

  public ResourcesException(Throwable cause) {
    super(cause);
  }
}
