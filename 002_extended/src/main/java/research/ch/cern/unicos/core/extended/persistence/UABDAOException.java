package research.ch.cern.unicos.core.extended.persistence;

/**
 * Thrown when a data file is missing or cannot be read.
 */
public class UABDAOException extends Exception {

  private static final long serialVersionUID = 1L;

  public UABDAOException(Throwable cause) {
    super(cause);
  }
}
