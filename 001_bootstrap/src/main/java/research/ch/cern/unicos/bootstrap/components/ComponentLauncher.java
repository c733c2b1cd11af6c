/*
 * Handles clicks on launcher buttons by starting the chosen component version in a new JVM. The
 * button supplies the artifact coordinates and the key of an optional launcher panel.
 * LauncherPanelMap supplies that panel, IRepoSys resolves the jar, and UsageStats records each
 * successful start.
 */
package research.ch.cern.unicos.bootstrap.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.swing.JOptionPane;

import org.springframework.stereotype.Service;

import research.ch.cern.unicos.bootstrap.stats.UsageStats;
import research.ch.cern.unicos.bootstrap.wizard.panels.LauncherPanel.BootstrapButton;
import research.ch.cern.unicos.resources.IRepoSys;
import research.ch.cern.unicos.wizard.descriptors.IPanelDescriptor;

/**
 * Launches the component of a launcher button: a component with a launcher panel first shows the
 * panel, then its program (the jar of the component version, from the local repository) is started
 * with the panel's values: "-Dname" values as system properties, the others as "name=value"
 * arguments.
 */
@Service
public class ComponentLauncher implements ActionListener {

  @Inject
  private LauncherPanelMap launcherPanelMap;

  @Inject
  private IRepoSys repoSys;

  @Inject
  private UsageStats usageStats;

  @Override
  public void actionPerformed(ActionEvent e) {
    // The listener must be attached only to BootstrapButton sources; any other source throws
    // ClassCastException.
    BootstrapButton button = (BootstrapButton) e.getSource();
    // The child process uses the java executable of the running JVM.
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
    List<String> arguments = new ArrayList<>();
    if (button.hasLauncherPanel()) {
      IPanelDescriptor panel = launcherPanelMap.getLauncherPanelDescriptor(button.getLauncherPanelKey());
      if (panel == null) {
        JOptionPane.showMessageDialog(button, "The launcher panel of " + button.getArtifactId() + " cannot be shown.",
            button.getArtifactId(), JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Cancelling the panel aborts the launch.
      if (JOptionPane.showConfirmDialog(button, panel.getPanelComponent(), panel.getHeaderDesc(),
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, panel.getPanelIcon()) != JOptionPane.OK_OPTION) {
        return;
      }
      // Each value becomes name=value. Names starting with -D go before -jar as JVM options, and
      // the others go after the jar path as program arguments. Example: -Dmode mapped to a and
      // level mapped to 3 yield java -Dmode=a -jar <jar> level=3.
      panel.getPanelComponent().getComponentValues()
          .forEach((name, value) -> (name.startsWith("-D") ? command : arguments).add(name + "=" + value));
    }
    try {
      File jar = repoSys.resolveArtifact(button.getGroupId(), button.getArtifactId(), button.getVersion()).getFile();
      command.add("-jar");
      command.add(jar.getPath());
      command.addAll(arguments);
      // The child shares this process's console streams and is not waited for.
      new ProcessBuilder(command).inheritIO().start();
    } catch (IOException ex) {
      JOptionPane.showMessageDialog(button, "Cannot start " + button.getArtifactId() + ": " + ex.getMessage(),
          button.getArtifactId(), JOptionPane.ERROR_MESSAGE);
      return;
    }
    // Usage is recorded on its own thread, and only after a successful start.
    new Thread(() -> usageStats.logComponentUsage(button.getArtifactId(), button.getVersion())).start();
  }
}
