package research.ch.cern.unicos.utilities;

/**
 * Thrown when an address cannot be computed.
 */
public class CouldNotGetPLCAddressException extends Exception {

  private static final long serialVersionUID = 1L;
}
