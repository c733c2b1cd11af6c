package research.ch.cern.unicos.resources.exceptions;

/**
 * Thrown when a resources package file cannot be read.
 */
public class ResourcesPackageConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public ResourcesPackageConfigException(String message, Throwable cause) {
    super(message, cause);
  }
}
