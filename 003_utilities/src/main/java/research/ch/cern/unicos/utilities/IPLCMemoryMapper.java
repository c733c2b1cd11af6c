package research.ch.cern.unicos.utilities;

/**
 * Maps the device instances of a specification to PLC memory.
 */
public interface IPLCMemoryMapper {

  /**
   * @return the address of "&lt;instance name&gt;_&lt;pin&gt;"
   */
  String computeAddress(String instanceInfoName) throws CouldNotGetPLCAddressException;
}
