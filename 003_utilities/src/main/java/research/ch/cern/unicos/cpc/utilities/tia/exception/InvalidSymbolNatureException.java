package research.ch.cern.unicos.cpc.utilities.tia.exception;

/**
 * Thrown for a symbol nature that has no address counter.
 */
public class InvalidSymbolNatureException extends Exception {

  private static final long serialVersionUID = 1L;

  public InvalidSymbolNatureException(String message) {
    super(message);
  }
}
