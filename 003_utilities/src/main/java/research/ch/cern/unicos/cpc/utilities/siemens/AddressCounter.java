package research.ch.cern.unicos.cpc.utilities.siemens;

import java.util.HashMap;
import java.util.Map;

import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;

/**
 * Hands out the next block number of each symbol nature: FB, FC, DB, UDT and OB.
 */
public class AddressCounter {

  private final Map<String, Integer> nextAddresses = new HashMap<>();

  public AddressCounter(int firstFB, int firstFC, int firstDB, int firstUDT, int firstOB) {
    nextAddresses.put("FB", firstFB);
    nextAddresses.put("FC", firstFC);
    nextAddresses.put("DB", firstDB);
    nextAddresses.put("UDT", firstUDT);
    nextAddresses.put("OB", firstOB);
  }

  /**
   * @return the next address of the nature (its case ignored), which is then taken
   * @throws InvalidSymbolNatureException
   *           if the nature is none of FB, FC, DB, UDT and OB
   */
  public Integer getAddress(String nature) throws InvalidSymbolNatureException {
    String key = nature == null ? null : nature.toUpperCase();
    Integer address = nextAddresses.get(key);
    if (address == null) {
      throw new InvalidSymbolNatureException("Invalid symbol nature: " + nature);
    }
    nextAddresses.put(key, address + 1);
    return address;
  }
}
