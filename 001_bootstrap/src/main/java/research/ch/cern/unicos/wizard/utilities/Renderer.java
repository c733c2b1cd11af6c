/*
 * Builds a WizardPanel from a PanelDescriptor, titled with the artifact id and version given at
 * construction. Each named value becomes a label and a 20-column text field holding its default.
 * The field is registered on the panel under the same name, so the value can later be set or read.
 */
package research.ch.cern.unicos.wizard.utilities;

import java.awt.GridLayout;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextField;

import research.ch.cern.unicos.wizard.components.PanelDescriptor;
import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * Renders the panel descriptions of a component version: one labelled text field per value.
 */
public class Renderer {

  private final String artifactId;
  private final String version;

  public Renderer(String artifactId, String version) {
    this.artifactId = artifactId;
    this.version = version;
  }

  /**
   * @throws ComponentRenderException
   *           if the description has no values
   */
  public WizardPanel render(PanelDescriptor descriptor) throws ComponentRenderException {
    Map<String, String> values = descriptor.getComponents();
    if (values == null || values.isEmpty()) {
      throw new ComponentRenderException("The panel of " + artifactId + " " + version + " has no values.");
    }
    WizardPanel panel = new WizardPanel();
    // Zero rows and two columns let the grid grow one row per value, label on the left and field
    // on the right; three values give three rows.
    panel.setLayout(new GridLayout(0, 2, 5, 5));
    panel.setBorder(BorderFactory.createTitledBorder(artifactId + " " + version));
    values.forEach((name, defaultValue) -> {
      JTextField field = new JTextField(defaultValue, 20);
      panel.add(new JLabel(name));
      panel.add(field);
      panel.addValueComponent(name, field);
    });
    return panel;
  }
}
