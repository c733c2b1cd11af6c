package research.ch.cern.unicos.plugins.tiapg.example;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Level;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.tiapg.TiaProjectGenerator;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Does the host's part: makes a copy of the application (argument: its configuration file) the
 * current application, sets the registryLocation property (kept when given, else ~/uab/registry.xml),
 * loads the TIA project generator plug-in and runs its generation. The user report, shown down to
 * FINE, gives each step and the exit status.
 */
public final class TiaExample {

  private TiaExample() {
  }

  public static void main(String[] args) throws Exception {
    File configFile = new File(args.length > 0 ? args[0] : "example/application/UnicosApplication.xml")
        .getAbsoluteFile();
    File application = Files.createTempDirectory("tia-application").toFile();
    FileUtils.copyDirectory(configFile.getParentFile(), application);
    System.out.println("Application copied to " + application);
    if (System.getProperty("registryLocation") == null) {
      System.setProperty("registryLocation", new File(System.getProperty("user.home"), "uab/registry.xml").getPath());
    }
    System.out.println("registryLocation: " + System.getProperty("registryLocation"));
    CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class)
        .applyConfig(new FileSystemResource(new File(application, configFile.getName())));
    UABLogger.getLogger().setLevel(Level.FINE);

    TiaProjectGenerator.getPluginManager().runGeneration();
  }
}
