package research.ch.cern.unicos.bootstrap.components;

import java.util.Set;

/**
 * Exception thrown when there are parameters that are not desired
 * 
 *
 */
public class TooManyParametersException
        extends Exception {

    private static final long serialVersionUID = -6221774590049877915L;
    /*
     * Default serial version UID
     */

    /**
     * Parameters that were found when they should not be present
     */
    private final Set<String> extraParameters;

    /**
     * Exception constructor
     * @param extraParams parameter ids of parameters that should not be set
     */
    public TooManyParametersException(Set<String> extraParams) {
        // The given set is stored and later returned as is. No message is passed to the
        // superclass, so getMessage returns null.
        extraParameters = extraParams;
    }

    /**
     * Getter for the extra parameters
     * @return the extra parameters set found
     */
    public Set<String> getExtraParameters() {
        return extraParameters;
    }
}
