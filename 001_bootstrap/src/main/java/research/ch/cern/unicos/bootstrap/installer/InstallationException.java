package research.ch.cern.unicos.bootstrap.installer;

/**
 * Thrown by an installation listener that refuses an installed component.
 */
public class InstallationException extends Exception {

  private static final long serialVersionUID = 1L;

  public InstallationException(String message) {
    super(message);
  }
}
