/*
 * Pairs a rendered WizardPanel, fixed at construction, with the header text and icon that
 * IPanelDescriptor exposes, plus the group and artifact ids of its component. The ids are only
 * read back by toString, which gives "group-artifact: header", e.g. g-a: Setup; any unset field
 * prints as null.
 */
package research.ch.cern.unicos.bootstrap.wizard.descriptors;

import javax.swing.Icon;

import research.ch.cern.unicos.wizard.components.WizardPanel;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/**
 * The rendered launcher panel of a component.
 */
public class ComponentLauncherPanelDescriptor implements IPanelDescriptor {

  private final WizardPanel panel;
  private String groupId;
  private String artifactId;
  private String headerDesc;
  private Icon panelIcon;

  public ComponentLauncherPanelDescriptor(WizardPanel panel) {
    this.panel = panel;
  }

  @Override
  public WizardPanel getPanelComponent() {
    return panel;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }

  @Override
  public String getHeaderDesc() {
    return headerDesc;
  }

  public void setHeaderDesc(String headerDesc) {
    this.headerDesc = headerDesc;
  }

  @Override
  public Icon getPanelIcon() {
    return panelIcon;
  }

  public void setPanelIcon(Icon panelIcon) {
    this.panelIcon = panelIcon;
  }

  @Override
  public String toString() {
    return groupId + "-" + artifactId + ": " + headerDesc;
  }
}
