package research.ch.cern.unicos.bootstrap.components;

/**
 * Exception thrown when the UAB component is not found in the local UAB installation
 * 
 *
 */
public class ComponentNotFoundException extends Exception {

	private static final long serialVersionUID = 4403486560119013462L;
	/*
	 * Default serial version UID
	 */

	/**
	 * Exception constructor
	 * 
	 * @param componentId
	 *            component unique ID
	 */
	public ComponentNotFoundException(String componentId) {
		// The id is embedded as passed. A null id appears as "null".
		super("The UAB Component " + componentId + " is not installed.");
	}
}
