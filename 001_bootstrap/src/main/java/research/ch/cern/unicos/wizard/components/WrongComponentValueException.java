package research.ch.cern.unicos.wizard.components;

/**
 * Thrown when a panel has no value of the given name.
 */
public class WrongComponentValueException extends Exception {

  private static final long serialVersionUID = 1L;

  public WrongComponentValueException(String message) {
    super(message);
  }
}
