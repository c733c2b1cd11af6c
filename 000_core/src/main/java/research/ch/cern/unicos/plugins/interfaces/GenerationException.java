package research.ch.cern.unicos.plugins.interfaces;

/**
 * Thrown when a generation cannot go on.
 */
public class GenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  public GenerationException(String message) {
    super(message);
  }
}
