package research.ch.cern.unicos.parametershandling;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.Map;

/**
 * A TIA PLC declaration of the application configuration: its name and its PLCName and PLCType
 * parameters (e.g. "S7-1500").
 */
public class TiaPLC {

  private final String name;
  private final Map.Entry<String, String> plcName;
  private final Map.Entry<String, String> plcType;

  public TiaPLC(String name, String plcName, String plcType) {
    this.name = name;
    this.plcName = new SimpleImmutableEntry<>("PLCName", plcName);
    this.plcType = new SimpleImmutableEntry<>("PLCType", plcType);
  }

  public String getName() {
    return name;
  }

  public Map.Entry<String, String> getPLCName() {
    return plcName;
  }

  public Map.Entry<String, String> getPLCType() {
    return plcType;
  }
}
