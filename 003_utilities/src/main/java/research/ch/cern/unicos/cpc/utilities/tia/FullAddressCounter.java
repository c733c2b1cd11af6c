package research.ch.cern.unicos.cpc.utilities.tia;

import java.util.Map;

/**
 * Places a pin in its DB: its full address is the DB's number and the pin's byte offset, the
 * offset being the DB's counter, which the pin advances by its type's memory size.
 */
public class FullAddressCounter {

  private final String dbName;
  private final String primitiveType;
  private final TIAPLCMemoryMapper memoryMapper;

  public FullAddressCounter(String dbName, String primitiveType, TIAPLCMemoryMapper memoryMapper) {
    this.dbName = dbName;
    this.primitiveType = primitiveType;
    this.memoryMapper = memoryMapper;
  }

  public String getDbName() {
    return dbName;
  }

  private int getSize() {
    return Integer.parseInt(memoryMapper.getTypeMemorySize(primitiveType).trim());
  }

  /**
   * @return e.g. "DB143.DBW4": a byte (DBB), word (DBW) or double word (DBD) by the type's size
   */
  public String getFullAddress(Map<String, Integer> counters) {
    int size = getSize();
    String unit = size == 2 ? "W" : size == 4 ? "D" : "B";
    return "DB" + memoryMapper.getResourceAddress(dbName) + ".DB" + unit + counters.get(dbName);
  }

  public void increment(Map<String, Integer> counters) {
    counters.put(dbName, counters.get(dbName) + getSize());
  }
}
