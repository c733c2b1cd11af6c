/*
 * Runs the whole TIA project generation on a per-test copy of example/application, with the
 * external tools found on the PATH. The registry location is set once to a temporary UAB home
 * shared by all tests. The tests check the project files and exported blocks produced, and the
 * user report captured at FINE level. A test may edit UnicosApplication.xml by text pairs before
 * generate applies it and runs the plugin manager. The cases covered are every action, a disabled
 * action, overriding an existing project, missing user sources and baseline, a scripter error that
 * stops later actions, and the repository copy of commands.properties.
 */
package research.ch.cern.unicos.plugins.tiapg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Generates copies of the example application on the cmd.exe and scripter stand-ins (on the PATH).
 */
class TiaProjectGeneratorTest {

  /**
   * Static and created once for the class, so the repository under it, including
   * commands.properties, persists between tests. Tests that edit it must put it back.
   */
  @TempDir
  static Path uabHome;

  /**
   * A new folder for each test, so every generation starts from an unmodified application.
   */
  @TempDir
  Path app;

  private final List<String> report = new ArrayList<>();
  private final Handler handler = new Handler() {
    @Override
    public void publish(LogRecord logRecord) {
      // Only the level and message are kept; reported() matches any substring of them.
      report.add(logRecord.getLevel() + " " + logRecord.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  @BeforeAll
  static void registry() {
    // Set once before any test, so the generator finds the registry and repository under the
    // temporary home.
    System.setProperty("registryLocation", uabHome.resolve("registry.xml").toString());
  }

  @BeforeEach
  void listen() throws Exception {
    // FINE is needed for the "finished successfully" line, which is logged at that level, to reach
    // the handler.
    UABLogger.getLogger().setLevel(Level.FINE);
    UABLogger.getLogger().addHandler(handler);
    FileUtils.copyDirectory(Paths.get("example/application").toFile(), app.toFile());
    // The baseline zip is built from its folder in each fresh copy of the application.
    new ZipFile(app.resolve("Baseline/ucpc-plc-tia-1.0.0.zip").toFile())
        .addFolder(app.resolve("Baseline/ucpc-plc-tia-1.0.0").toString(), new ZipParameters());
  }

  @AfterEach
  void stopListening() {
    UABLogger.getLogger().removeHandler(handler);
  }

  /** Generates the application with each pair of texts of its configuration replaced. */
  private void generate(String... replacements) throws Exception {
    Path config = app.resolve("UnicosApplication.xml");
    String text = Files.readString(config);
    for (int i = 0; i < replacements.length; i += 2) {
      text = text.replace(replacements[i], replacements[i + 1]);
    }
    Files.writeString(config, text);
    CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class)
        .applyConfig(new FileSystemResource(config.toFile()));
    // Goes through the plugin manager, as the host does, rather than calling the generator
    // directly.
    TiaProjectGenerator.getPluginManager().runGeneration();
  }

  private String block(String name) throws Exception {
    return Files.readString(app.resolve("Output/TIAProject/MyProject/PLC1/ProgramBlocks/" + name + ".xml"));
  }

  private boolean reported(String message) {
    return report.stream().anyMatch(line -> line.contains(message));
  }

  @Test
  void generatesTheProjectWithEveryAction() throws Exception {
    generate();
    Path output = app.resolve("Output/TIAProject");

    // The project is saved under its configured name, and no Base project file is left in its
    // folder.
    assertTrue(Files.exists(output.resolve("MyProject/MyProject.ap15_1")));
    assertFalse(Files.exists(output.resolve("MyProject/Base.ap15_1")));
    // The configuration lists notes.txt too, but only the two source files end up in
    // FileOrder.inp, quoted and separated by CRLF.
    assertEquals("\"UserLogic.scl\"\r\n\"UserTypes.udt\"", Files.readString(app.resolve("UserSources/FileOrder.inp")));
    // Counting /proc/self/fd entries before and after loadINPFile checks that the reader leaves no
    // file open. This works only where /proc exists.
    long openFiles = openFiles();
    assertTrue(ActionsUtils.loadINPFile(app.resolve("UserSources/FileOrder.inp").toString()).contains("UserTypes.udt"));
    assertEquals(openFiles, openFiles());
    assertTrue(Files.exists(output.resolve("MyProject/PLC1/ExternalSources/CPC_BASE.scl")));
    // DB_COMM keeps the fixed number 300 with automatic numbering turned off, while the device
    // blocks get their own numbers.
    assertTrue(block("DB_COMM").contains("<Number>300</Number>"));
    assertTrue(block("DB_COMM").contains("<AutoNumber>false</AutoNumber>"));
    assertTrue(block("DB_AI_ManRequest").contains("<Number>4</Number>"));
    assertTrue(block("DB_AI_Status").contains("<Number>100</Number>"));
    assertTrue(block("TT101").contains("SW.Blocks.InstanceDB"));
    assertTrue(block("FC_Logic_TT101").contains("SW.Blocks.FC"));
    assertTrue(block("FC_User").contains("SW.Blocks.FC"));
    assertFalse(Files.exists(output.resolve("MyProject/PLC1/ProgramBlocks/Cyclic Interrupt_3.xml")));
    assertTrue(Files.exists(output.resolve("Tags/Default tag table.xml")));
    assertTrue(Files.exists(output.resolve("ProgramBlocks/DB_COMM.xml")));
    assertTrue(Files.exists(output.resolve("SystemBlocks/DB_SYSTEM.xml")));
    assertTrue(Files.exists(output.resolve("Sources/TT101.scl")));
    assertTrue(reported("OpennessScripter: Hardware of PLC1 compiled"));
    assertTrue(reported("OpennessScripter: Software of PLC1 compiled"));
    // Each distinct finished action adds 100/numGenerationSteps, and the report shows the rounded
    // total. Dropping ExportTags changes the step count and the share reached at ExportBlocks, so
    // the same action reports 83% instead.
    assertTrue(reported("TiaProjectGenerator: ExportBlocks done, 85%"));
    assertTrue(reported("FINE The TIACli application finished successfully."));
    assertEquals("1.0.0", commandsVersion());
  }

  @Test
  void disabledActionDoesNotRun() throws Exception {
    // Turns ExportTags off, so no Tags folder is exported.
    generate("<name>ExportTags</name><value>true", "<name>ExportTags</name><value>false");
    assertFalse(Files.exists(app.resolve("Output/TIAProject/Tags")));
    assertTrue(reported("TiaProjectGenerator: ExportBlocks done, 83%"));
  }

  @Test
  void existingProjectNeedsTheOverrideParameter() throws Exception {
    // A leftover project folder makes generation refuse unless the override parameter is true.
    Files.createDirectories(app.resolve("Output/TIAProject/MyProject/old"));
    GenerationException refused = assertThrows(GenerationException.class, this::generate);
    assertTrue(refused.getMessage().contains("already exists and override option was not specified"));

    // With override on, the old project folder is removed before generating, so the leftover file
    // is gone.
    generate("<name>OverrideExistingProject</name><value>false", "<name>OverrideExistingProject</name><value>true");
    assertFalse(Files.exists(app.resolve("Output/TIAProject/MyProject/old")));
    assertTrue(reported("finished successfully"));
  }

  @Test
  void missingUserSourcesAreSkippedAndNoBaselineFails() throws Exception {
    FileUtils.deleteDirectory(app.resolve("UserSources").toFile());
    // Removes the user source list entirely; with the UserSources folder gone, a warning is
    // reported and FileOrder.inp is written empty.
    generate("<value>UserLogic.scl</value><value>UserTypes.udt</value><value>notes.txt</value>", "");
    assertTrue(reported("WARNING The user sources directory does not exist. The sources will not be imported"));
    assertEquals("", Files.readString(app.resolve("UserSources/FileOrder.inp")));
    assertTrue(reported("finished successfully"));

    // The first generation in this test already created the project, so override is turned on.
    // That way the missing baseline, and not the existing project, is what fails.
    Files.delete(app.resolve("Baseline/ucpc-plc-tia-1.0.0.zip"));
    GenerationException noBaseline = assertThrows(GenerationException.class,
        () -> generate("<name>OverrideExistingProject</name><value>false", "<name>OverrideExistingProject</name><value>true"));
    assertTrue(noBaseline.getMessage().contains("ZIP baseline 'ucpc-plc-tia-*' not found"));
  }

  @Test
  void scripterErrorStopsTheRemainingActions() throws Exception {
    // Without the TIALogic output folder the scripter reports a SEVERE error. No later action such
    // as GenerateOBs reports done, and the run ends with errors.
    FileUtils.deleteDirectory(app.resolve("Output/TIALogic").toFile());
    generate();
    assertTrue(reported("SEVERE OpennessScripter: Path " + app.resolve("Output/TIALogic") + " not found"));
    assertFalse(reported("GenerateOBs done"));
    assertTrue(reported("SEVERE The TIACli application finished with errors."));
  }

  @Test
  void commandsAreOverriddenFromTheRepositoryCopy() throws Exception {
    Path commands = uabHome.resolve("repository/Tools/TIACli/commands.properties");
    // The repository copy overrides the CompileSoftware command, so the scripter prints the
    // overriding warning instead of compiling. The finally block restores the shared file for
    // later tests.
    Files.writeString(commands, "VERSION=1.0.0\nCompileSoftware=/C echo 12:00:00 Warning Scripter overridden\n");
    try {
      generate();
      assertTrue(reported("WARNING OpennessScripter: overridden"));
      assertFalse(reported("Software of PLC1 compiled"));
    } finally {
      Files.writeString(commands, "VERSION=1.0.0\n");
    }
  }

  @Test
  void scripterFilesAreReplacedWhenTheirVersionDiffers() throws Exception {
    Path commands = uabHome.resolve("repository/Tools/TIACli/commands.properties");
    Files.createDirectories(commands.getParent());
    // A repository copy with an older VERSION is replaced by the bundled files when an
    // OpennessScriptManager is constructed.
    Files.writeString(commands, "VERSION=0.9\n");
    new OpennessScriptManager();
    assertEquals("1.0.0", commandsVersion());
    assertTrue(Files.readString(uabHome.resolve("repository/Tools/TIACli/script.opns")).contains("open #projectPath#"));
  }

  private static long openFiles() throws Exception {
    // /proc/self/fd lists this process's open file descriptors.
    try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
      return descriptors.count();
    }
  }

  private String commandsVersion() throws Exception {
    // substring(8) strips "VERSION=". If no such line exists, "".substring(8) throws, failing the
    // test.
    return Files.readAllLines(uabHome.resolve("repository/Tools/TIACli/commands.properties")).stream()
        .filter(line -> line.startsWith("VERSION=")).findFirst().orElse("").substring(8);
  }
}
