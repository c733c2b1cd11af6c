/*
 * Command-line example: main reads up to four optional arguments into a MergeConfig, runs an
 * in-memory union merge when the operation is UNION, then updates one plugin's configuration in a
 * temporary copy of an application folder. The merge builds reference, old and empty result
 * specifications, runs the alias union merger with the parsed rules, and prints the merged
 * instances, extra configuration, spec changes and recorded differences. The plugin step snapshots
 * the copy's files before and after the update, prints those added or changed, and then prints the
 * configuration file.
 */
package research.ch.cern.unicos.core.extended.example;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.core.extended.bo.CustomResourcesBO;
import research.ch.cern.unicos.core.extended.bo.SpecsBO;
import research.ch.cern.unicos.core.extended.bo.merge.SpecsUnionMergerAlias;
import research.ch.cern.unicos.core.extended.bo.merge.logger.MergeDifferenceLogger;
import research.ch.cern.unicos.core.extended.model.MergeConfig;
import research.ch.cern.unicos.core.extended.model.MergeConfig.MergeOp;
import research.ch.cern.unicos.core.extended.persistence.impl.JAXBMergeRulesDAO;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.resources.ResourcesManager;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.XMLConfigMapper;
import research.ch.cern.unicos.utilities.specs.SpecDeviceType;
import research.ch.cern.unicos.utilities.specs.Specification;

/**
 * Does a caller's part: merges two specifications with a rules file, then updates the
 * ExamplePlugin (version 1.1.0, resources on the classpath) in a copy of an application.
 * Arguments: [rules file] [application configuration file] [overwrite resources: true|false] [merge
 * operation label, "Union merge" by default: the only one this example runs].
 */
public final class ExtendedExample {

  private static final String PLUGIN_ID = "ExamplePlugin";

  private ExtendedExample() {
  }

  public static void main(String[] args) throws Exception {
    // Default paths are resolved against the working directory.
    String rulesFile = args.length > 0 ? args[0] : "example/rules.xml";
    String applicationFile = args.length > 1 ? args[1] : "example/application/UnicosApplication.xml";
    // A missing argument, or any text other than "true" in any case, gives false.
    boolean overwrite = args.length > 2 && Boolean.parseBoolean(args[2]);
    MergeConfig mergeConfig = new MergeConfig();
    mergeConfig.setRules(rulesFile);
    // The default label is UNION's own string form; any other operation skips the merge but still
    // updates the plugin.
    mergeConfig.setOperation(MergeOp.fromString(args.length > 3 ? args[3] : MergeOp.UNION.toString()));
    System.out.println("== " + mergeConfig.getOperation() + " with the rules " + mergeConfig.getRules());
    if (mergeConfig.getOperation() == MergeOp.UNION) {
      merge(mergeConfig.getRules());
    }
    updatePlugin(applicationFile, overwrite);
  }

  /**
   * Every specification gets these five attributes in this order, so add's values follow it: name,
   * description, range max, unit, deadband.
   */
  private static SpecDeviceType analogInput(Specification spec) {
    return spec.addDeviceType("AnalogInput").addAttribute("DeviceIdentification:Name", "STRING")
        .addAttribute("DeviceDocumentation:Description", "STRING").addAttribute("FEDeviceParameters:Range Max", "FLOAT32")
        .addAttribute("FEDeviceParameters:Unit", "STRING").addAttribute("FEDeviceParameters:Deadband", "FLOAT32");
  }

  private static void add(IDeviceType deviceType, String... values) throws Exception {
    // Values are matched to the attributes by position.
    deviceType.newDeviceInstance().setData(Arrays.asList(values));
  }

  private static void merge(String rulesFile) throws Exception {
    Specification ref = new Specification();
    Specification old = new Specification();
    Specification result = new Specification();
    SpecDeviceType refAnalog = analogInput(ref);
    // TT102 has an empty range and deadband in the reference, which the skip-empty-values setting
    // below applies to.
    add(refAnalog, "TT101", "Inlet temperature", "150", "degC", "0.5");
    add(refAnalog, "TT102", "Outlet temperature", "", "degC", "");
    add(refAnalog, "TT199", "Spare", "100", "degC", "1");
    add(refAnalog, "PT200", "New pressure", "10", "bar", "0.1");
    SpecDeviceType oldAnalog = analogInput(old);
    // The old side lists TT102 before TT101 and adds TT150, giving the merge common instances at
    // other positions, differing values and an instance found on one side only.
    add(oldAnalog, "TT102", "Outlet temp.", "200", "K", "0.2");
    add(oldAnalog, "TT101", "Inlet temperature", "120", "", "0.5");
    add(oldAnalog, "TT150", "Tank temperature", "80", "degC", "1");
    // The result gets the same layout but no instances; the merger fills them.
    analogInput(result);
    // OnOff exists only in the reference and Valve only in the old specification; the result
    // declares both, so the union merger can copy into them instead of logging the instances as
    // ignored.
    add(ref.addDeviceType("OnOff").addAttribute("DeviceIdentification:Name", "STRING"), "PUMP1");
    result.addDeviceType("OnOff").addAttribute("DeviceIdentification:Name", "STRING");
    add(old.addDeviceType("Valve").addAttribute("DeviceIdentification:Name", "STRING"), "V1");
    result.addDeviceType("Valve").addAttribute("DeviceIdentification:Name", "STRING");
    // All three specifications share the Configuration extra configuration; only its Site value
    // differs between reference and old.
    for (Specification spec : new Specification[] { ref, old, result }) {
      spec.addExtraConfiguration("Configuration").addAttribute("DeviceIdentification:Name", "STRING")
          .addAttribute("Value", "STRING");
    }
    add(ref.getExtraConfiguration("Configuration"), "Site", "CERN");
    add(old.getExtraConfiguration("Configuration"), "Site", "Meyrin");
    // Only the old specification has a spec change.
    old.addSpecChange(new Specification.SpecChange("1.0: first version"));

    SpecsUnionMergerAlias merger = new SpecsUnionMergerAlias(new SpecsBO(), ref, old);
    merger.setMergeRules(new JAXBMergeRulesDAO().getMergeRules(rulesFile));
    MergeDifferenceLogger differences = new MergeDifferenceLogger();
    merger.setMergeDifferenceLogger(differences);
    merger.setSkipEmptyValues(true);
    merger.setProcessExtraConfiguration(true);
    // The returned count is printed as the number of merged instances.
    int added = merger.merge(result);

    System.out.println("== Merged specification (" + added + " instances)");
    for (IDeviceType deviceType : result.getAllDeviceTypes()) {
      deviceType.getAllDeviceTypeInstances().forEach(System.out::println);
    }
    result.getExtraConfiguration("Configuration").getAllDeviceTypeInstances().forEach(System.out::println);
    result.getSpecChanges().forEach(System.out::println);
    System.out.println("== Differences");
    differences.getDifferences().forEach(System.out::println);
  }

  private static void updatePlugin(String applicationFile, boolean overwrite) throws Exception {
    // Working on a copy of the whole parent folder leaves the given application untouched while
    // still finding files beside the configuration.
    File copy = Files.createTempDirectory("application").toFile();
    FileUtils.copyDirectory(new File(applicationFile).getAbsoluteFile().getParentFile(), copy);
    File configFile = new File(copy, new File(applicationFile).getName());
    Map<String, Long> before = snapshot(copy.toPath());

    XMLConfigMapper config = XMLConfigMapper.getFreshXMLConfig(new FileSystemResource(configFile));
    // The registry location points into the copy before the update reads it.
    System.setProperty("registryLocation", new File(copy, "registry.xml").getPath());
    System.out.println("== Plugin " + PLUGIN_ID + " 1.1.0 in " + configFile + " (recorded version: "
        + config.getTechnicalParameter(PLUGIN_ID + ":GeneralData:Version") + ", overwrite " + overwrite + ")");
    // The plugin needs only an id and version 1.1.0 for the configuration update.
    AGenerationPlugin plugin = new AGenerationPlugin() {
      @Override
      public String getId() {
        return PLUGIN_ID;
      }

      @Override
      public String getVersionId() {
        return "1.1.0";
      }
    };
    // The XPath selects the TechnicalParameters child whose name element is ExamplePlugin.
    new CustomResourcesBO(ResourcesManager.getInstance(),
        CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class))
        .updatePluginConfiguration(plugin, "/UnicosApplication/TechnicalParameters/*[name='" + PLUGIN_ID + "']",
            config, overwrite);

    Map<String, Long> after = snapshot(copy.toPath());
    after.forEach((file, modified) -> {
      // A file new since the snapshot has no earlier entry, so it compares unequal and prints as
      // added; files deleted by the update are not listed, since only the later snapshot is
      // walked.
      if (!modified.equals(before.get(file))) {
        System.out.println((before.containsKey(file) ? "changed: " : "added:   ") + file);
      }
    });
    System.out.println("== Configuration now");
    System.out.println(FileUtils.readFileToString(configFile, "UTF-8"));
  }

  /**
   * Each file maps to its modified time in milliseconds plus its size, and this sum is what is
   * compared; the TreeMap keeps the printout sorted by relative path.
   */
  private static Map<String, Long> snapshot(Path folder) throws IOException {
    Map<String, Long> files = new TreeMap<>();
    try (Stream<Path> paths = Files.walk(folder)) {
      // The cast turns the stream's iterator into an Iterable for the for-each loop, and
      // try-with-resources closes the directory walk.
      for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
        files.put(folder.relativize(path).toString(), Files.getLastModifiedTime(path).toMillis() + Files.size(path));
      }
    }
    return files;
  }
}
