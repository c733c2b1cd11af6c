package research.ch.cern.unicos.wizard.components;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of a panel, as a Spring bean of a launcher panel file: its header and its named
 * values with their defaults, in order.
 */
public class PanelDescriptor {

  private String headerDesc;
  private Map<String, String> components = new LinkedHashMap<>();

  public String getHeaderDesc() {
    return headerDesc;
  }

  public void setHeaderDesc(String headerDesc) {
    this.headerDesc = headerDesc;
  }

  public Map<String, String> getComponents() {
    return components;
  }

  public void setComponents(Map<String, String> components) {
    this.components = components;
  }
}
