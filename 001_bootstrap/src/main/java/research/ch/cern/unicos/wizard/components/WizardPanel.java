package research.ch.cern.unicos.wizard.components;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * A panel of a wizard, whose named values (text fields) can be set and read.
 */
public class WizardPanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private final Map<String, JTextComponent> valueComponents = new LinkedHashMap<>();

  public void addValueComponent(String name, JTextComponent component) {
    valueComponents.put(name, component);
  }

  /**
   * @throws WrongComponentValueException
   *           if the panel has no value of that name
   */
  public void setComponentValue(String name, String value) throws WrongComponentValueException {
    JTextComponent component = valueComponents.get(name);
    if (component == null) {
      throw new WrongComponentValueException("The panel has no value " + name);
    }
    component.setText(value);
  }

  /**
   * @return the panel's values by name, in order
   */
  public Map<String, String> getComponentValues() {
    Map<String, String> values = new LinkedHashMap<>();
    valueComponents.forEach((name, component) -> values.put(name, component.getText()));
    return values;
  }
}
