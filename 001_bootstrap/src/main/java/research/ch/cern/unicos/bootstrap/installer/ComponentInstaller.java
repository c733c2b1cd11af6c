/*
 * Turns the installation page's selections into changes to the local registry. applySelection
 * first drops the registry entries of installed versions that are no longer ticked. It then
 * installs the ticked versions in the order ArtifactOrdering gives, collecting failures instead of
 * stopping, and saves the registry once. Installation listeners hear of each installed version and
 * of the end of the run, after the component manager has read the components again. Bootstrap
 * updates take a separate path straight to BootstrapPostInstaller and do not touch the registry.
 */
package research.ch.cern.unicos.bootstrap.installer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;

import javax.inject.Inject;

import org.eclipse.aether.artifact.Artifact;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.Bootstrap;
import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.model.Component;
import research.ch.cern.unicos.bootstrap.utilities.ArtifactOrdering;
import research.ch.cern.unicos.bootstrap.utilities.BootstrapPostInstaller;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.updates.registry.UabComponent;
import research.ch.cern.unicos.updates.registry.UabRegistry;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.JarFileExtractor;

/**
 * Applies the ticks of the installation page: fetches the versions to install into the local
 * repository, unpacks each into &lt;home&gt;/components/&lt;artifactId&gt;-&lt;version&gt; (its launcher
 * panel is launcher/launcherPanel.xml, its image launcher/image.png), tells the listeners and writes
 * the accepted ones to the registry; removes the unticked installed versions from the registry.
 */
@Service
public class ComponentInstaller {

  @Inject
  private BootstrapWizardModel model;

  @Inject
  private IRegistryManager registryManager;

  @Inject
  private IRepoSys repoSys;

  @Inject
  private ComponentManager componentManager;

  @Inject
  private BootstrapPostInstaller bootstrapPostInstaller;

  /**
   * Listeners are notified in registration order. They are added through addInstallationListener,
   * not by injection.
   */
  private final List<IInstallationListener> listeners = new ArrayList<>();

  public void addInstallationListener(IInstallationListener listener) {
    listeners.add(listener);
  }

  /**
   * Installs the ticked versions and removes the unticked installed ones, then reads the components
   * anew and tells the listeners that the installation is completed.
   *
   * @return why versions were not installed, one line each
   */
  public List<String> applySelection() {
    List<String> refused = new ArrayList<>();
    UabRegistry registry = registryManager.getUabRegistry();
    List<UabComponent> registered = registry.getUabComponents().getUabComponent();
    for (IComponent component : model.getUabComponents()) {
      // An installed but unticked version loses its registry entry. An entry matches when a
      // Component built from its group, artifact and version equals the model component. Only
      // registry entries change here.
      if (component.isInstalled() && !component.isInstall()) {
        registered.removeIf(entry -> component.equals(new Component(entry.getGroupId(), entry.getArtifactId(), entry.getVersion())));
      }
    }
    for (IInstallable installable : ArtifactOrdering.getComponentsToInstall(model.getUabComponents())) {
      // Versions already installed are left alone, so a ticked installed version causes no work.
      if (installable.isInstalled()) {
        continue;
      }
      try {
        registered.add(install((IComponent) installable));
      } catch (IOException | InstallationException e) {
        // A failure refuses only that version, which is recorded as "<component>: <message>", and
        // the loop goes on with the rest.
        refused.add(installable + ": " + e.getMessage());
      }
    }
    // The registry is saved once, after the removals and the successful installs, so the
    // successful ones are kept even when others fail.
    registryManager.saveUabRegistry(registry);
    // Components are read again before the listeners hear that the run is complete.
    componentManager.initializeComponents();
    listeners.forEach(IInstallationListener::installationCompleted);
    return refused;
  }

  private UabComponent install(IComponent component) throws IOException, InstallationException {
    // The resolved artifact's file is the jar that is unpacked next.
    Artifact artifact = repoSys.resolveArtifact(component.getGroupId(), component.getArtifactId(),
        component.getVersion());
    // Example: artifact tool at version 1.2 unpacks into components/tool-1.2 under the uab home.
    File folder = new File(Bootstrap.getUabHome(),
        "components" + File.separator + component.getArtifactId() + "-" + component.getVersion());
    JarFileExtractor.extract(new JarFile(artifact.getFile()), folder.getPath());
    // A missing launcher file is recorded as an empty string, so the registry entry never holds a
    // path to a file that does not exist.
    component.setLauncherPanel(existing(new File(folder, "launcher/launcherPanel.xml")));
    component.setImageLocation(existing(new File(folder, "launcher/image.png")));
    IComponentInstalledEvent event = new ComponentInstalledEvent(component, artifact);
    // Listeners see the component with its launcher panel and image already set, before the
    // registry entry is built.
    for (IInstallationListener listener : listeners) {
      listener.componentInstalled(event);
    }
    // applySelection adds the returned entry to the registry list; nothing is saved here.
    UabComponent entry = new UabComponent(component.getGroupId(), component.getArtifactId(), component.getVersion());
    entry.setLauncherPanel(component.getLauncherPanel());
    entry.setImageLocation(component.getImageLocation());
    return entry;
  }

  /**
   * Fetches a bootstrap version and hands it to the {@link BootstrapPostInstaller}.
   */
  public void installBootstrap(IComponent bootstrapVersion) throws IOException, InstallationException {
    // The bootstrap version is neither unpacked nor registered here. The post-installer receives
    // the event directly, followed by its completion call, and the registered listeners are not
    // told.
    Artifact artifact = repoSys.resolveArtifact(bootstrapVersion.getGroupId(), bootstrapVersion.getArtifactId(),
        bootstrapVersion.getVersion());
    bootstrapPostInstaller.componentInstalled(new ComponentInstalledEvent(bootstrapVersion, artifact));
    bootstrapPostInstaller.installationCompleted();
  }

  private static String existing(File file) {
    return file.exists() ? file.getPath() : "";
  }

  /**
   * An immutable pair of the installed component and its resolved artifact, handed to listeners.
   */
  private static final class ComponentInstalledEvent implements IComponentInstalledEvent {

    private final IComponent component;
    private final Artifact artifact;

    ComponentInstalledEvent(IComponent component, Artifact artifact) {
      this.component = component;
      this.artifact = artifact;
    }

    @Override
    public IComponent getComponent() {
      return component;
    }

    @Override
    public Artifact getArtifact() {
      return artifact;
    }
  }
}
