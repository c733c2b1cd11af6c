package research.ch.cern.unicos.bootstrap.wizard;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;

import research.ch.cern.unicos.updates.registry.UabRegistry;
import research.ch.cern.unicos.utilities.IRegistryManager;

/**
 * The bootstrap's actions. "checkUpdatesAction", the action of the "check updates" box, sets the
 * setting in the model and keeps it in the registry file.
 */
public final class BootstrapActionMap extends ActionMap {

  private static final long serialVersionUID = 1L;
  private static final BootstrapActionMap INSTANCE = new BootstrapActionMap();

  private transient BootstrapWizardModel model;
  private transient IRegistryManager registryManager;

  private BootstrapActionMap() {
    put("checkUpdatesAction", new AbstractAction("Check for updates at start") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        setCheckUpdates(((AbstractButton) e.getSource()).isSelected());
      }
    });
  }

  public static BootstrapActionMap getInstance() {
    return INSTANCE;
  }

  /**
   * Gives the actions the model and the registry they change.
   */
  public void connect(BootstrapWizardModel wizardModel, IRegistryManager registry) {
    this.model = wizardModel;
    this.registryManager = registry;
  }

  private void setCheckUpdates(boolean checkUpdates) {
    model.setCheckUpdates(checkUpdates);
    UabRegistry registry = registryManager.getUabRegistry();
    registry.getConfig().setCheckUpdates(checkUpdates);
    registryManager.saveUabRegistry(registry);
  }
}
