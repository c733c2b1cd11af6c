package research.ch.cern.unicos.resources.exceptions;

/**
 * Thrown when the resources manager cannot reach the installation registry.
 */
public class CouldNotGetResourcesManagerException extends Exception {

  private static final long serialVersionUID = 1L;

  public CouldNotGetResourcesManagerException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
