package research.ch.cern.unicos.utilities;

/**
 * Formats the PLC addresses computed by a memory mapper.
 */
public interface IPLCAddressFormatter {

  String format(String address);
}
