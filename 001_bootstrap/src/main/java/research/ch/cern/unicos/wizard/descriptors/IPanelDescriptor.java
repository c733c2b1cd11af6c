package research.ch.cern.unicos.wizard.descriptors;

import javax.swing.Icon;

import research.ch.cern.unicos.wizard.components.WizardPanel;

/**
 * A rendered panel with its header and icon.
 */
public interface IPanelDescriptor {

  WizardPanel getPanelComponent();

  String getHeaderDesc();

  /**
   * @return the icon, or null if there is none
   */
  Icon getPanelIcon();
}
