/*
 * Holds the bootstrap's shared state as a Spring service bean. It keeps the remote repositories,
 * the component list, the flags that the last discovery set about the repository and about
 * available updates, the bootstrap version to update to, and the check-updates setting. The model
 * does no work of its own: other code sets the fields and reads them back. BootstrapActionMap
 * calls setCheckUpdates when the box is toggled.
 */
package research.ch.cern.unicos.bootstrap.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.aether.repository.RemoteRepository;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.interfaces.IComponent;

/**
 * The bootstrap's state: the remote repositories, the components (available and installed) and what
 * the last discovery found.
 */
@Service
public class BootstrapWizardModel {

  /**
   * Both lists start empty rather than null, and the setters keep the given list itself, so a
   * caller shares it with the model.
   */
  private List<RemoteRepository> remoteRepositories = new ArrayList<>();
  private List<IComponent> uabComponents = new ArrayList<>();
  private boolean repositoryAvailable;
  private boolean componentUpdatesAvailable;
  private boolean resourceUpdatesAvailable;
  private boolean bootstrapUpdateAvailable;
  /**
   * bootstrapUpdate stays null until set, and nothing here keeps it in step with
   * bootstrapUpdateAvailable; each is set on its own.
   */
  private IComponent bootstrapUpdate;
  /**
   * Defaults to true, so update checks stay on until the box is cleared or other code sets it.
   */
  private boolean checkUpdates = true;

  public List<RemoteRepository> getRemoteRepositories() {
    return remoteRepositories;
  }

  public void setRemoteRepositories(List<RemoteRepository> remoteRepositories) {
    this.remoteRepositories = remoteRepositories;
  }

  public List<IComponent> getUabComponents() {
    return uabComponents;
  }

  public void setUabComponents(List<IComponent> uabComponents) {
    this.uabComponents = uabComponents;
  }

  public boolean isRepositoryAvailable() {
    return repositoryAvailable;
  }

  public void setRepositoryAvailable(boolean repositoryAvailable) {
    this.repositoryAvailable = repositoryAvailable;
  }

  public boolean isComponentUpdatesAvailable() {
    return componentUpdatesAvailable;
  }

  public void setComponentUpdatesAvailable(boolean componentUpdatesAvailable) {
    this.componentUpdatesAvailable = componentUpdatesAvailable;
  }

  public boolean isResourceUpdatesAvailable() {
    return resourceUpdatesAvailable;
  }

  public void setResourceUpdatesAvailable(boolean resourceUpdatesAvailable) {
    this.resourceUpdatesAvailable = resourceUpdatesAvailable;
  }

  public boolean isBootstrapUpdateAvailable() {
    return bootstrapUpdateAvailable;
  }

  public void setBootstrapUpdateAvailable(boolean bootstrapUpdateAvailable) {
    this.bootstrapUpdateAvailable = bootstrapUpdateAvailable;
  }

  public IComponent getBootstrapUpdate() {
    return bootstrapUpdate;
  }

  public void setBootstrapUpdate(IComponent bootstrapUpdate) {
    this.bootstrapUpdate = bootstrapUpdate;
  }

  public boolean isCheckUpdates() {
    return checkUpdates;
  }

  public void setCheckUpdates(boolean checkUpdates) {
    this.checkUpdates = checkUpdates;
  }
}
