/*
 * Starts the bootstrap without its window on a file-URI component repository that a shell script
 * builds once per run, with uab.home set to a fresh temporary folder per test. Each test takes the
 * wizard model from the Spring context after initialize, optionally seeding registry.xml with
 * installed components first. The tests check update discovery, the launcher buttons, the
 * component tree and its tick counters, installing and removing versions, installing a newer
 * bootstrap, the usage-stats call and the saved checkUpdates setting. After each test the context
 * is closed and the static old-versions flag is reset, because both outlive a single test.
 */
package research.ch.cern.unicos.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.tree.TreeNode;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.bootstrap.components.LauncherPanelMap;
import research.ch.cern.unicos.bootstrap.installer.ComponentInstaller;
import research.ch.cern.unicos.bootstrap.stats.UsageStats;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapActionMap;
import research.ch.cern.unicos.bootstrap.wizard.BootstrapWizardModel;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel.BootstrapButton;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.ComponentVersion;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.TreeComponent;
import research.ch.cern.unicos.bootstrap.wizard.panels.tree.TreeRoot;
import research.ch.cern.unicos.interfaces.IComponent;

/**
 * Runs the bootstrap's start, without its window, on the stand-in repository made by
 * stubs/repository/make-repository.sh.
 */
class BootstrapTest {

  /**
   * The groupId of every component written to a registry here; with dots replaced by slashes it is
   * also the folder path inside a Maven-style repository.
   */
  private static final String GROUP = "research.ch.cern.unicos.components";
  private static String repository;

  /**
   * JUnit gives each test its own folder, so the registry, extracted components and start script
   * written by one test never reach another.
   */
  @TempDir
  Path home;

  /**
   * Assigned by start; stays null in a test that never starts the bootstrap, which is why close()
   * checks it.
   */
  private Bootstrap bootstrap;

  @BeforeAll
  static void standInRepository() throws Exception {
    // The path is resolved against the working directory, so the tests expect to run from the
    // module folder.
    Path folder = Paths.get("target/stand-in-repository").toAbsolutePath();
    // The script runs only when the folder is missing, so a repository left by an earlier run is
    // reused; deleting the folder forces a rebuild.
    if (!Files.exists(folder)) {
      // The script's non-zero exit fails the whole class in setup; inheritIO shows its output in
      // the test log.
      assertEquals(0, new ProcessBuilder("bash", "../stubs/repository/make-repository.sh", folder.toString())
          .inheritIO().start().waitFor());
    }
    repository = folder.toUri().toString();
  }

  @AfterEach
  void close() {
    // The usage-stats test never calls start, so there is no context to close.
    if (bootstrap != null) {
      bootstrap.context.close();
    }
    // This flag is static, so one test turning it on would otherwise change the child counts seen
    // by later tests.
    TreeComponent.setShowOldComponentVersions(false);
  }

  /** Starts on a registry holding the given uabComponent elements (no registry file when null). */
  private BootstrapWizardModel start(String components, String repositoryUrl) throws Exception {
    // The property is set before the Bootstrap is built, and each start overwrites the value left
    // by the previous test.
    System.setProperty("uab.home", home.toString());
    // With null, an existing registry.xml in this home is left untouched; the last test relies on
    // this to restart on the file that the checkbox action rewrote.
    if (components != null) {
      Files.writeString(home.resolve("registry.xml"), "<uabRegistry><config><checkUpdates>false</checkUpdates>"
          + "</config><uabComponents>" + components + "</uabComponents></uabRegistry>");
    }
    bootstrap = new Bootstrap();
    bootstrap.initialize(repositoryUrl);
    // The model is read only after initialize, so it already holds the registry contents and the
    // repository scan.
    return bootstrap.context.getBean(BootstrapWizardModel.class);
  }

  private String installed(String artifactId, String version, String launcherPanel, String image, String resources)
      throws Exception {
    return "<uabComponent><groupId>" + GROUP + "</groupId><artifactId>" + artifactId + "</artifactId><version>"
        + version + "</version><launcherPanel>" + launcherPanel + "</launcherPanel><imageLocation>" + image
        + "</imageLocation><uabResources>" + resources + "</uabResources></uabComponent>";
  }

  /** cpc-wizard 1.0.0 and 1.1.0 (launcher panel, resources 1.0.0), tia-generator 1.0.0 (image). */
  private String installedComponents() throws Exception {
    // A Spring beans file declaring launcherPanelDescriptor with an empty -Daction entry; the
    // first test expects that entry to read OPEN_APPLICATION once the panel map has loaded it.
    Path panel = home.resolve("panel.xml");
    Files.writeString(panel, "<beans xmlns=\"http://www.springframework.org/schema/beans\" xmlns:xsi=\"http://www.w3.org"
        + "/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans "
        + "http://www.springframework.org/schema/beans/spring-beans.xsd\"><bean id="
        + "\"launcherPanelDescriptor\" class=\"research.ch.cern.unicos.wizard.components.PanelDescriptor\">"
        + "<property name=\"headerDesc\" value=\"Wizard\"/><property name=\"components\"><map>"
        + "<entry key=\"-Daction\" value=\"\"/><entry key=\"plc\" value=\"PLC1\"/></map></property></bean></beans>");
    // The tia-generator image is the component's own jar inside the repository folder, made
    // absolute because the registry stores it as given.
    Path image = Paths.get("target/stand-in-repository").resolve(GROUP.replace('.', '/'))
        .resolve("tia-generator/1.0.0/tia-generator-1.0.0.jar");
    // cpc-wizard 1.0.0 has no launcher panel; 1.1.0 has the panel and one resource; tia-generator
    // has only an image.
    return installed("cpc-wizard", "1.0.0", "", "", "") + installed("cpc-wizard", "1.1.0", panel.toString(), "",
        "<uabResource><groupId>" + GROUP + ".resources</groupId><artifactId>cpc-resources</artifactId>"
            + "<version>1.0.0</version></uabResource>")
        + installed("tia-generator", "1.0.0", "", image.toAbsolutePath().toString(), "");
  }

  /**
   * Depth-first walk in child order, so buttons come back in the order the panel lays them out.
   */
  private static List<BootstrapButton> buttons(Container container) {
    List<BootstrapButton> buttons = new ArrayList<>();
    for (Component component : container.getComponents()) {
      if (component instanceof BootstrapButton) {
        buttons.add((BootstrapButton) component);
      } else if (component instanceof Container) {
        buttons.addAll(buttons((Container) component));
      }
    }
    return buttons;
  }

  /**
   * Returns the first match or null; the tests dereference the result, so a missing component
   * surfaces as a NullPointerException.
   */
  private static IComponent find(BootstrapWizardModel model, String artifactId, String version) {
    return model.getUabComponents().stream()
        .filter(c -> c.getArtifactId().equals(artifactId) && c.getVersion().equals(version)).findFirst().orElse(null);
  }

  /**
   * Walks root → group node (a TreeRoot) → TreeComponent per artifact → its ComponentVersion
   * children; get() throws if the group or artifact is absent.
   */
  private static List<ComponentVersion> versions(TreeRoot root, String group, String artifactId) {
    TreeNode groupNode = Collections.list(root.children()).stream()
        .filter(node -> ((TreeRoot) node).getName().equals(group)).findFirst().get();
    TreeComponent component = (TreeComponent) Collections.list(groupNode.children()).stream()
        .filter(node -> ((TreeComponent) node).getName().equals(artifactId)).findFirst().get();
    return Collections.list(component.children());
  }

  @Test
  void discoversUpdatesAndShowsTheInstalledComponents() throws Exception {
    BootstrapWizardModel model = start(installedComponents(), repository);

    assertTrue(model.isRepositoryAvailable());
    assertTrue(model.isComponentUpdatesAvailable());
    assertTrue(model.isResourceUpdatesAvailable());
    // The repository offers bootstrap 1.1.0, which discovery reports as an update.
    assertEquals("1.1.0", model.getBootstrapUpdate().getVersion());
    // False because the seeded registry writes checkUpdates as false.
    assertFalse(model.isCheckUpdates());
    assertEquals("CPC editor 2.0.0: edits specification files.", find(model, "cpc-editor", "2.0.0").getDescription());

    LauncherPanel launcherPanel = bootstrap.context.getBean(LauncherPanel.class);
    launcherPanel.setUabComponents(model.getUabComponents());
    List<BootstrapButton> buttons = buttons(launcherPanel);
    // One button per artifact, for its newest installed version: cpc-wizard shows 1.1.0, not
    // 1.0.0.
    assertEquals(List.of("cpc-wizard 1.1.0 true", "tia-generator 1.0.0 false"), buttons.stream()
        .map(b -> b.getArtifactId() + " " + b.getVersion() + " " + b.hasLauncherPanel()).collect(Collectors.toList()));
    assertEquals("cpc-wizard", buttons.get(0).getText());
    // tia-generator has an image, so its button has no text; its mnemonic is the character '2' as
    // an int, the second button's position.
    assertEquals("", buttons.get(1).getText());
    assertEquals((int) '2', buttons.get(1).getAction().getValue(Action.MNEMONIC_KEY));

    // Launcher panel descriptors are keyed as groupId + "-" + artifactId.
    assertEquals("OPEN_APPLICATION", bootstrap.context.getBean(LauncherPanelMap.class)
        .getLauncherPanelDescriptor(GROUP + "-cpc-wizard").getPanelComponent().getComponentValues().get("-Daction"));
  }

  @Test
  void unreachableRepositoryGivesTheInstalledComponentsOnly() throws Exception {
    // A URI of a folder that does not exist stands for an unreachable repository.
    BootstrapWizardModel model = start(installedComponents(), home.resolve("no-repository").toUri().toString());

    assertFalse(model.isRepositoryAvailable());
    assertFalse(model.isBootstrapUpdateAvailable());
    // Sorted because the model's order is not part of the check; only the three registry entries
    // remain, with no repository-only versions.
    assertEquals(List.of("cpc-wizard 1.0.0", "cpc-wizard 1.1.0", "tia-generator 1.0.0"), model.getUabComponents()
        .stream().map(c -> c.getArtifactId() + " " + c.getVersion()).sorted().collect(Collectors.toList()));
  }

  @Test
  void treeGroupsVersionsAndCountsTheTicks() throws Exception {
    BootstrapWizardModel model = start(installedComponents(), repository);
    TreeRoot root = new TreeRoot(model.getUabComponents());

    // Groups are named by the artifactId prefix before the hyphen: cpc-wizard goes under cpc,
    // tia-generator under tia.
    assertEquals(List.of("cpc", "tia"), Collections.list(root.children()).stream()
        .map(node -> ((TreeRoot) node).getName()).collect(Collectors.toList()));
    List<ComponentVersion> wizard = versions(root, "cpc", "cpc-wizard");
    // Versions are listed newest first, including 1.2.0, which exists only in the repository.
    assertEquals(List.of("1.2.0", "1.1.0", "1.0.0"),
        wizard.stream().map(ComponentVersion::getVersion).collect(Collectors.toList()));
    TreeComponent wizardNode = (TreeComponent) wizard.get(0).getParent();
    assertEquals(root, wizardNode.getParent().getParent());
    // With old versions hidden, the node shows two of its three versions, 1.2.0 and 1.1.0; 1.0.0
    // is hidden.
    assertEquals(2, wizardNode.getChildCount());
    assertEquals("1.1.0", ((ComponentVersion) wizardNode.getChildAt(1)).getVersion());
    // getIndex still finds the earlier-fetched 1.1.0 node at position 1 after that version is
    // marked not installed; the flag is then restored.
    find(model, "cpc-wizard", "1.1.0").setInstalled(false);
    assertEquals(1, wizardNode.getIndex(wizardNode.getChildAt(1)));
    find(model, "cpc-wizard", "1.1.0").setInstalled(true);
    // Showing old versions brings 1.0.0 back, giving three children.
    TreeComponent.setShowOldComponentVersions(true);
    assertEquals(3, wizardNode.getChildCount());

    // Ticking the uninstalled 1.2.0 counts one install, and unticking the installed 1.1.0 counts
    // one removal; reversing both returns the static counters to 0, so they track the difference
    // from the installed state.
    wizard.get(0).setInstallVersion(true);
    wizard.get(1).setInstallVersion(false);
    assertEquals(1, ComponentVersion.getNumVersionsToInstall());
    assertEquals(1, ComponentVersion.getNumVersionsToRemove());
    wizard.get(1).setInstallVersion(true);
    wizard.get(0).setInstallVersion(false);
    assertEquals(0, ComponentVersion.getNumVersionsToInstall());
    assertEquals(0, ComponentVersion.getNumVersionsToRemove());
  }

  @Test
  void installsTheTickedVersionsAndRemovesTheUnticked() throws Exception {
    // With no registry nothing is installed, so only the two versions ticked here are applied.
    BootstrapWizardModel model = start(null, repository);
    ComponentInstaller installer = bootstrap.context.getBean(ComponentInstaller.class);
    find(model, "cpc-wizard", "1.2.0").setInstall(true);
    find(model, "tia-broken", "1.0.0").setInstall(true);

    // Each version that could not be installed yields one message; tia-broken fails while
    // rendering and stays out of the registry, while cpc-wizard still installs.
    List<String> refused = installer.applySelection();

    assertEquals(1, refused.size());
    assertTrue(refused.get(0).startsWith(GROUP + ":tia-broken:1.0.0: Exception rendering"));
    String registry = Files.readString(home.resolve("registry.xml"));
    assertTrue(registry.contains("<artifactId>cpc-wizard</artifactId>"));
    assertFalse(registry.contains("tia-broken"));
    // Installing extracts the launcher panel under components/ and copies the jar into the home's
    // own repository folder.
    assertTrue(Files.exists(home.resolve("components/cpc-wizard-1.2.0/launcher/launcherPanel.xml")));
    assertTrue(Files.exists(home.resolve("repository").resolve(GROUP.replace('.', '/'))
        .resolve("cpc-wizard/1.2.0/cpc-wizard-1.2.0.jar")));
    assertTrue(find(model, "cpc-wizard", "1.2.0").isInstalled());
    assertNotNull(bootstrap.context.getBean(LauncherPanelMap.class).getLauncherPanelDescriptor(GROUP + "-cpc-wizard"));

    // Unticking an installed version and applying again removes it from the registry and marks it
    // not installed.
    find(model, "cpc-wizard", "1.2.0").setInstall(false);
    installer.applySelection();
    assertFalse(Files.readString(home.resolve("registry.xml")).contains("cpc-wizard"));
    assertFalse(find(model, "cpc-wizard", "1.2.0").isInstalled());
  }

  @Test
  void installsTheNewerBootstrap() throws Exception {
    BootstrapWizardModel model = start(null, repository);
    bootstrap.context.getBean(ComponentInstaller.class).installBootstrap(model.getBootstrapUpdate());

    // start.sh is rewritten to launch the new version's folder inside this home.
    String start = Files.readString(home.resolve("bin/start.sh"));
    assertTrue(start.contains("# Starts bootstrap 1.1.0 installed in " + home));
    assertTrue(start.contains(home + "/bootstrap-1.1.0/bin/bootstrap.sh"));
    // The extracted launcher script must be executable, rwxr-xr-x.
    assertEquals("rwxr-xr-x", PosixFilePermissions.toString(
        Files.getPosixFilePermissions(home.resolve("bootstrap-1.1.0/bin/bootstrap.sh"))));
    // Jar metadata must not end up extracted at the top of the home folder.
    assertFalse(Files.exists(home.resolve("META-INF")));
  }

  @Test
  void usagePageAnsweringWithAnErrorStatusDoesNotStopTheCaller() throws Exception {
    // Port 0 lets the system choose a free port on loopback; the handler answers every path with
    // status 500 and no body.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(500, -1);
      exchange.close();
    });
    server.start();
    try {
      // visit is private, so it is reached by reflection; the test passes if the call returns
      // without throwing.
      Method visit = UsageStats.class.getDeclaredMethod("visit", String.class);
      visit.setAccessible(true);
      visit.invoke(new UsageStats(), "http://localhost:" + server.getAddress().getPort() + "/stats/default.htm?");
    } finally {
      // The server is stopped in finally so a failing call does not leave the port open.
      server.stop(0);
    }
  }

  @Test
  void checkUpdatesSettingIsKeptInTheRegistry() throws Exception {
    BootstrapWizardModel model = start(installedComponents(), repository);
    // The action comes from the shared action map; the event is fired by hand because no window
    // delivers one.
    JCheckBox box = new JCheckBox(BootstrapActionMap.getInstance().get("checkUpdatesAction"));
    box.setSelected(true);
    box.getAction().actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, ""));

    assertTrue(model.isCheckUpdates());
    // The action rewrites the registry with the new setting while keeping the installed
    // components.
    assertTrue(Files.readString(home.resolve("registry.xml")).contains("<checkUpdates>true</checkUpdates>"));
    assertTrue(Files.readString(home.resolve("registry.xml")).contains("<artifactId>tia-generator</artifactId>"));
    // The first context is closed before the restart; start then assigns a new bootstrap, which
    // close() shuts down after the test.
    bootstrap.context.close();
    assertTrue(start(null, repository).isCheckUpdates());
  }
}
