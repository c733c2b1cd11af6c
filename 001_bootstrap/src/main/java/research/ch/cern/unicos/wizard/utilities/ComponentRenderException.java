package research.ch.cern.unicos.wizard.utilities;

/**
 * Thrown when a panel description cannot be rendered.
 */
public class ComponentRenderException extends Exception {

  private static final long serialVersionUID = 1L;

  public ComponentRenderException(String message) {
    super(message);
  }
}
