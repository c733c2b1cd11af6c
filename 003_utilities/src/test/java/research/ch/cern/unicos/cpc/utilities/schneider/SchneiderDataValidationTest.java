package research.ch.cern.unicos.cpc.utilities.schneider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Runs in the build folder, with the reg stand-in on the PATH reading target/registry.txt.
 */
class SchneiderDataValidationTest {

  private static final String VALID = "<FMExchangeFile><instance name=\"AI1\" type=\"AnalogInput\"/></FMExchangeFile>";
  private static final String INVALID = "<FMExchangeFile><instance name=\"AI1\"/></FMExchangeFile>";
  private static final Path UNITY = Paths.get("C:", "unity");

  private final List<String> report = new ArrayList<>();
  private final Handler handler = new Handler() {
    @Override
    public void publish(LogRecord logRecord) {
      // Each record becomes "LEVEL message", followed by the thrown exception's message when there
      // is one, so assertions can find the parser's own text inside the SEVERE line.
      report.add(logRecord.getLevel() + " " + logRecord.getMessage()
          + (logRecord.getThrown() == null ? "" : " " + logRecord.getThrown().getMessage()));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  @BeforeEach
  void installUnity() throws Exception {
    UABLogger.getLogger("UABLogger").addHandler(handler);
    // The folder is deleted before copying, so files removed by an earlier test come back.
    FileUtils.deleteDirectory(UNITY.toFile());
    FileUtils.copyDirectory(Paths.get("../../stubs/unity").toFile(), UNITY.toFile());
    registry("HKLM\\SOFTWARE\\Classes\\UnityPro.Application\\shell\\open\\command\\(Default)="
        + "C:\\unity\\Unity.exe \"%1\"");
  }

  @AfterEach
  void removeHandler() {
    UABLogger.getLogger("UABLogger").removeHandler(handler);
  }

  private static void registry(String line) throws Exception {
    // Overwrites the whole file, so only the given line remains. Passing "" leaves the registry
    // reader with no value to find.
    Files.writeString(Paths.get("registry.txt"), line + "\n");
  }

  @Test
  void validatesAgainstTheSchemaBesideUnity() {
    SchneiderDataValidation.validateOutput(VALID, SchneiderDataValidationType.INSTANCE);
    assertEquals(List.of(), report);

    SchneiderDataValidation.validateOutput(INVALID, SchneiderDataValidationType.LOGIC);
    assertEquals(1, report.size());
    assertEquals(true, report.get(0).startsWith("SEVERE The generated data is not valid"));
    assertEquals(true, report.get(0).contains("Attribute 'type' must appear on element 'instance'"));
  }

  @Test
  void skipsValidationWithoutRegistryValueExecutableOrSchema() throws Exception {
    String warning = "WARNING Unable to setup output validation environment. Output validation was not performed.";
    // With only the schema file gone, validating even invalid XML reports nothing at all.
    Files.delete(UNITY.resolve("SrcXmlSchema/FMExchangeFile.xsd"));
    SchneiderDataValidation.validateOutput(INVALID, SchneiderDataValidationType.INSTANCE);
    assertEquals(List.of(), report);

    // Each of the next three removals (schema folder, executable, registry value) is expected to
    // add exactly one warning.
    FileUtils.deleteDirectory(UNITY.resolve("SrcXmlSchema").toFile());
    SchneiderDataValidation.validateOutput(INVALID, SchneiderDataValidationType.INSTANCE);
    Files.delete(UNITY.resolve("Unity.exe"));
    SchneiderDataValidation.validateOutput(INVALID, SchneiderDataValidationType.INSTANCE);
    registry("");
    SchneiderDataValidation.validateOutput(INVALID, SchneiderDataValidationType.INSTANCE);
    assertEquals(List.of(warning, warning, warning), report);
  }
}
