/*
 * Runs the bootstrap window. main builds the Spring context and component model in initialize,
 * logs usage on a separate thread, builds and shows the window on the Swing event thread, and then
 * reports repository state and updates. The window has a launcher tab and an installation tab. The
 * installation tab's Apply button runs ComponentInstaller.applySelection in the background and
 * refreshes both tabs afterwards. The context, model and frame are shared by all these steps, so
 * initialize must run before showWindow, and showWindow before the update report.
 */
package research.ch.cern.unicos.bootstrap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;

import org.eclipse.aether.repository.RemoteRepository;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import research.ch.cern.unicos.bootstrap.components.ComponentLauncher;
import research.ch.cern.unicos.bootstrap.components.ComponentManager;
import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.installer.ComponentInstaller;
import research.ch.cern.unicos.bootstrap.stats.UsageStats;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapActionMap;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.panels.InstallationPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.ComponentVersion;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.TreeRoot;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.resources.RepoSys;
import research.ch.cern.unicos.utilities.IRegistryManager;
import research.ch.cern.unicos.utilities.UabRegistryManager;
import research.ch.cern.unicos.wizard.AWizard;

/**
 * Starts the bootstrap. Settings: the system properties uab.home (the home folder, default ~/uab,
 * holding registry.xml and the local repository) and uab.repository (the URL of the remote component
 * repository).
 */
public final class Bootstrap extends AWizard {

  /**
   * Used when uab.repository is not set.
   */
  private static final String DEFAULT_REPOSITORY = "https://repository.example/uab";

  /**
   * Filled and refreshed in initialize; every later step fetches its beans from it.
   */
  final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
  private final String versionId;
  private BootstrapWizardModel model;
  private JFrame frame;

  Bootstrap() throws IOException {
    Properties properties = new Properties();
    // The version comes from bootstrap.properties on the classpath. If that resource is absent,
    // the stream is null, load throws, and construction fails.
    try (InputStream input = Bootstrap.class.getResourceAsStream("/bootstrap.properties")) {
      properties.load(input);
    }
    versionId = properties.getProperty("version");
  }

  public static String getUabHome() {
    // Example: with uab.home unset and user.home at /home/op, the result is /home/op/uab. A
    // relative uab.home is resolved against the working folder.
    return new File(System.getProperty("uab.home", System.getProperty("user.home") + File.separator + "uab"))
        .getAbsolutePath();
  }

  public static String getRegistryFileLocation() {
    return getUabHome() + File.separator + "registry.xml";
  }

  @Override
  public String getVersionId() {
    return versionId;
  }

  public static void main(String[] args) throws Exception {
    String repositoryUrl = System.getProperty("uab.repository", DEFAULT_REPOSITORY);
    Bootstrap bootstrap = new Bootstrap();
    bootstrap.initialize(repositoryUrl);
    // Usage is logged on its own thread so the logging call does not hold up showing the window.
    new Thread(() -> bootstrap.context.getBean(UsageStats.class).logBootstrapUsage(bootstrap.versionId)).start();
    // invokeAndWait makes sure the frame exists before tellUpdates, which is queued next, uses it
    // as the parent of its dialogs.
    SwingUtilities.invokeAndWait(bootstrap::showWindow);
    SwingUtilities.invokeLater(() -> bootstrap.tellUpdates(repositoryUrl));
  }

  /**
   * Creates the beans, finds the available and installed components, and renders the launcher
   * panels.
   */
  void initialize(String repositoryUrl) throws Exception {
    // The registry file path is published as a system property before the registry manager is
    // obtained.
    System.setProperty("registryLocation", getRegistryFileLocation());
    UabRegistryManager registryManager = UabRegistryManager.getInstance();
    IRepoSys repoSys = new RepoSys(new File(registryManager.getRepositoryLocation()));
    // These two existing objects are registered as beans before the scan and refresh. Scanned
    // services that inject IRepoSys or IRegistryManager therefore receive these very instances.
    context.registerBean(IRepoSys.class, () -> repoSys);
    context.registerBean(IRegistryManager.class, () -> registryManager);
    context.registerBean(ArtifactVersionComparator.class);
    context.scan("research.ch.cern.unicos.bootstrap");
    context.refresh();

    model = context.getBean(BootstrapWizardModel.class);
    // One remote repository with id uab and the default layout is set. The same list is then
    // handed to the repository system, so its lookups use that repository.
    model.setRemoteRepositories(List.of(new RemoteRepository.Builder("uab", "default", repositoryUrl).build()));
    repoSys.setRepositories(model.getRemoteRepositories());
    ComponentManager componentManager = context.getBean(ComponentManager.class);
    componentManager.setRepoSys(repoSys);
    // Component discovery runs only after the repository system has been set on the manager.
    componentManager.initializeComponents();
    LauncherPanelMap launcherPanelMap = context.getBean(LauncherPanelMap.class);
    launcherPanelMap.update();
    // The launcher panel map is registered as an installation listener, so it is notified of each
    // installed component and of the end of each run.
    context.getBean(ComponentInstaller.class).addInstallationListener(launcherPanelMap);
    BootstrapActionMap.getInstance().connect(model, registryManager);
  }

  private void showWindow() {
    context.getBean(LauncherPanel.class).addLauncherButtonListeners(List.of(context.getBean(ComponentLauncher.class)));
    JLabel counts = new JLabel();
    // The Swing Timer fires on the event thread every 300 ms. The label thus follows the ticks in
    // the installation tree without needing a listener, and the timer runs for the life of the
    // window.
    new Timer(300, e -> counts.setText(ComponentVersion.getNumVersionsToInstall() + " version(s) to install, "
        + ComponentVersion.getNumVersionsToRemove() + " to remove")).start();
    JButton apply = new JButton("Apply");
    apply.addActionListener(e -> apply());
    JPanel buttons = new JPanel();
    buttons.add(counts);
    buttons.add(apply);
    InstallationPanel installation = context.getBean(InstallationPanel.class);
    installation.add(buttons);
    JTabbedPane tabs = new JTabbedPane();
    tabs.addTab("Launcher", context.getBean(LauncherPanel.class));
    tabs.addTab("Installation", installation);

    // The title gains " (offline)" when the model found the repository unavailable.
    frame = new JFrame("UAB Bootstrap " + versionId + (model.isRepositoryAvailable() ? "" : " (offline)"));
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(tabs);
    // refresh uses the frame's content pane, so it must come after the frame is created.
    refresh();
    frame.setSize(580, 520);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  /**
   * Shows the model's components on both pages.
   */
  private void refresh() {
    LauncherPanel launcherPanel = context.getBean(LauncherPanel.class);
    // Both pages are rebuilt from the model's current component list. The new tree's selection
    // events go to showDescription.
    launcherPanel.setUabComponents(model.getUabComponents());
    launcherPanel.setCheckUpdates(model.isCheckUpdates());
    context.getBean(InstallationPanel.class).setTreeRoot(new TreeRoot(model.getUabComponents()), this::showDescription);
    frame.getContentPane().revalidate();
    frame.getContentPane().repaint();
  }

  private void showDescription(TreeSelectionEvent e) {
    InstallationPanel installationPanel = context.getBean(InstallationPanel.class);
    Object node = installationPanel.getSelectedNode();
    // Only a version node carries an artifact description; selecting any other node clears the
    // text.
    if (node instanceof ComponentVersion) {
      installationPanel.setComponentDescription(((ComponentVersion) node).getArtifact().getDescription());
    } else {
      installationPanel.clearComponentDescription();
    }
  }

  private void apply() {
    String question = "Install " + ComponentVersion.getNumVersionsToInstall() + " and remove "
        + ComponentVersion.getNumVersionsToRemove() + " version(s)?";
    // Closing the dialog or choosing Cancel applies nothing.
    if (JOptionPane.showConfirmDialog(frame, question, "Installation", JOptionPane.OK_CANCEL_OPTION)
        != JOptionPane.OK_OPTION) {
      return;
    }
    new SwingWorker<List<String>, Void>() {
      @Override
      protected List<String> doInBackground() {
        // Runs off the event thread, so the window stays responsive while versions are fetched and
        // unpacked.
        return context.getBean(ComponentInstaller.class).applySelection();
      }

      @Override
      protected void done() {
        // done runs on the event thread. The pages are refreshed first, so they show the new state
        // even when the installation failed.
        refresh();
        try {
          // get rethrows any exception from applySelection as an ExecutionException, which lands
          // in the catch below. Example: two refused versions give "Installation completed. Not
          // installed:" followed by their two lines.
          List<String> refused = get();
          JTextArea message = new JTextArea("Installation completed." + (refused.isEmpty() ? ""
              : " Not installed:\n" + String.join("\n", refused)), 6, 50);
          message.setLineWrap(true);
          message.setEditable(false);
          JOptionPane.showMessageDialog(frame, new JScrollPane(message));
        } catch (InterruptedException | ExecutionException e) {
          JOptionPane.showMessageDialog(frame, "Installation failed: " + e.getMessage(), "Installation",
              JOptionPane.ERROR_MESSAGE);
        }
      }
    }.execute();
  }

  /**
   * Tells the user what the discovery found, and offers to install a newer bootstrap.
   */
  private void tellUpdates(String repositoryUrl) {
    // In offline mode only this message is shown, and no update checks follow.
    if (!model.isRepositoryAvailable()) {
      JOptionPane.showMessageDialog(frame, "The repository " + repositoryUrl
          + " is not available: offline mode, only the installed components are shown.");
      return;
    }
    // With update checks turned off in the model, nothing is shown.
    if (!model.isCheckUpdates()) {
      return;
    }
    List<String> updates = new ArrayList<>();
    if (model.isComponentUpdatesAvailable()) {
      updates.add("Newer versions of installed components are available (Installation page).");
    }
    if (model.isResourceUpdatesAvailable()) {
      updates.add("Newer resource packages are available for installed components.");
    }
    // A bootstrap update turns the whole list into one yes/no question, with the component and
    // resource notices carried along in it. Without a bootstrap update, the notices are shown only
    // if there is at least one.
    if (model.isBootstrapUpdateAvailable()) {
      updates.add("Bootstrap " + model.getBootstrapUpdate().getVersion() + " is available. Install it now?");
      if (JOptionPane.showConfirmDialog(frame, String.join("\n", updates), "Updates", JOptionPane.YES_NO_OPTION)
          == JOptionPane.YES_OPTION) {
        installBootstrap();
      }
    } else if (!updates.isEmpty()) {
      JOptionPane.showMessageDialog(frame, String.join("\n", updates), "Updates", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void installBootstrap() {
    try {
      // Any exception from fetching or post-installing ends in an error dialog instead of stopping
      // the window.
      context.getBean(ComponentInstaller.class).installBootstrap(model.getBootstrapUpdate());
      JOptionPane.showMessageDialog(frame, "Bootstrap " + model.getBootstrapUpdate().getVersion() + " is installed in "
          + getUabHome() + ": start it with bin/start.sh.");
    } catch (Exception e) {
      JOptionPane.showMessageDialog(frame, "The bootstrap could not be installed: " + e.getMessage(), "Updates",
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
