/*
 * Tests TIAPLCMemoryMapper on a specification built in memory. Each mapper uses a fresh copy of
 * ../example whose UnicosApplication.xml is edited by text replacement and applied as the current
 * configuration before the mapper is built. The tests check the order and DB numbers of baseline
 * and per-device-type resources, and full addresses with and without a formatter. They also check
 * the symbol-name length limit by PLC type, and the failures on a duplicated DB address or an
 * unknown nature.
 */
package research.ch.cern.unicos.cpc.utilities.tia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.utilities.tia.exception.InvalidSymbolNatureException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.utilities.specs.SpecConstants;
import research.ch.cern.unicos.utilities.specs.SpecDeviceType;
import research.ch.cern.unicos.utilities.specs.Specification;

class TIAPLCMemoryMapperTest {

  @TempDir
  Path app;

  /**
   * JUnit makes a new test instance for each test method, so every test starts with an empty
   * specification.
   */
  private final Specification spec = new Specification();

  /**
   * Adds a device type whose only attribute is the name, then one instance per given name whose
   * data is just that name.
   */
  private void instances(String type, String... names) {
    SpecDeviceType deviceType = spec.addDeviceType(type).addAttribute(SpecConstants.NAME_ATTRIBUTE, "STRING");
    Arrays.stream(names).forEach(name -> deviceType.newDeviceInstance().setData(List.of(name)));
  }

  /** The example application, with each pair of texts of its configuration replaced. */
  private TIAPLCMemoryMapper map(String... replacements) throws Exception {
    // The copy is made again on each call, so a second map in the same test starts from the
    // unedited configuration, not from earlier replacements.
    FileUtils.copyDirectory(Paths.get("../example").toFile(), app.toFile());
    Path config = app.resolve("UnicosApplication.xml");
    String text = Files.readString(config);
    // Replacements are read in (search, replacement) pairs, so their count must be even.
    for (int i = 0; i < replacements.length; i += 2) {
      text = text.replace(replacements[i], replacements[i + 1]);
    }
    Files.writeString(config, text);
    // The mapper is built only after this step, so it sees the edited configuration.
    CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class)
        .applyConfig(new FileSystemResource(config.toFile()));
    return new TIAPLCMemoryMapper(spec, "TIAInstanceGenerator");
  }

  private static List<String> names(TIAPLCMemoryMapper mapper) {
    return mapper.getResources().stream().map(r -> r.getName() + "=" + r.getAddress()).collect(Collectors.toList());
  }

  @Test
  void mapsBaselineAndDeviceTypeResources() throws Exception {
    instances("AnalogInput", "AI1", "AI2");
    instances("OnOff", "PUMP1");
    instances("AnalogParameter", "APAR1");
    TIAPLCMemoryMapper mapper = map();

    // Baseline resources come first. Then come the resources of each device type, in the order the
    // types were added, numbered 140 to 149 without gaps. A type gets only the blocks listed for
    // it: OnOff has no analog status block and AnalogParameter no binary one.
    assertEquals(List.of("DB_COMM=100", "FB_COMM=0", "DB_AI_ManRequest=140", "DB_bin_Status_AI=141",
        "DB_ana_Status_AI=142", "DB_Event_AI=143", "DB_OnOff_ManRequest=144", "DB_bin_Status_OnOff=145",
        "DB_Event_OnOff=146", "DB_APAR_ManRequest=147", "DB_ana_Status_APAR=148", "DB_Event_APAR=149"),
        names(mapper));
    assertEquals(Integer.valueOf(145), mapper.getDBAddress("DB_bin_Status_OnOff"));
    assertEquals("100", mapper.getResourceAddress("DB_COMM"));
    // No Controller type was added, so its resource has no address. The string lookup gives ""
    // while the DB number lookup throws.
    assertEquals("", mapper.getResourceAddress("DB_Controller_ManRequest"));
    assertThrows(Exception.class, () -> mapper.getDBAddress("DB_Controller_ManRequest"));
  }

  @Test
  void computesFullAddressesThroughTheFormatter() throws Exception {
    instances("AnalogInput", "AI1", "AI2");
    TIAPLCMemoryMapper mapper = map();

    // The expected offsets show each instance taking 6 bytes in DB140, a word then a double word.
    // AI1 starts at 0 (DBW0, DBD2) and AI2 at 6 (DBW6, DBD8). An unknown pin such as AI1_HFSt maps
    // to "".
    assertEquals(List.of("DB140.DBW0", "DB140.DBD2", "DB140.DBW6", "DB140.DBD8", "DB141.DBW2", "DB143.DBD6",
        "DB142.DBD4", ""), Arrays.stream(new String[] { "AI1_ManReg01", "AI1_PMaxRan", "AI2_ManReg01",
            "AI2_PMaxRan", "AI2_StsReg01", "AI2_EvStsReg01", "AI2_PosSt", "AI1_HFSt" }).map(name -> {
              try {
                return mapper.computeAddress(name);
              } catch (Exception e) {
                throw new IllegalStateException(e);
              }
            }).collect(Collectors.toList()));
    // The formatter is applied even to an empty address, which is why the missing instance AI3
    // gives "%".
    mapper.setAddressFormatter(address -> "%" + address);
    assertEquals("%DB142.DBD0", mapper.computeAddress("AI1_PosSt"));
    assertEquals("%", mapper.computeAddress("AI3_PosSt"));

    // Turning the plugin group's last true parameter to false makes computeAddress return "" even
    // for a known pin.
    TIAPLCMemoryMapper withoutFullAddresses = map(">true</value></param></group>\n    </plugin>",
        ">false</value></param></group>\n    </plugin>");
    assertEquals("", withoutFullAddresses.computeAddress("AI1_PosSt"));
  }

  @Test
  void refusesTooLongSymbolNamesByPlcType() throws Exception {
    // This name is 25 characters long.
    String longName = "DB_A_VERY_LONG_NAME_OF_25";
    instances("AnalogInput", "AI1");
    // Under the example's PLC type S7-300 the long name is refused and gets "". After replacing
    // that type with S7-1500, the name keeps DB_COMM's address 100.
    assertEquals("", map("<value>DB_COMM</value>", "<value>" + longName + "</value>")
        .getResourceAddress(longName));
    assertEquals("100", map("<value>DB_COMM</value>", "<value>" + longName + "</value>", "S7-300", "S7-1500")
        .getResourceAddress(longName));
  }

  @Test
  void failsOnDuplicatedDbAddressOrUnknownNature() throws Exception {
    instances("AnalogInput", "AI1");
    // Builds forty extra baseline DB resources, DB1 to DB40, each with an empty description and no
    // associated resource.
    StringBuilder baseline = new StringBuilder("<group><name>BaselineResources</name>");
    for (int i = 1; i <= 40; i++) {
      baseline.append("<r><name>DB").append(i).append("</name><p><name>Name</name><value>DB").append(i)
          .append("</value></p><p><name>Nature</name><value>DB</value></p><p><name>Description</name><value>")
          .append("</value></p><p><name>Associated</name><value></value></p></r>");
    }
    Exception duplicated = assertThrows(Exception.class,
        () -> map("<group><name>BaselineResources</name>", baseline.toString()));
    // With these extra DBs, mapping fails on the first device-type resource, naming
    // DB_AI_ManRequest as having a duplicated address.
    assertEquals("Duplicated address for resource: DB_AI_ManRequest", duplicated.getMessage());
    // Replacing the nature value FB with XB gives a nature the mapper rejects.
    assertThrows(InvalidSymbolNatureException.class, () -> map("<value>FB</value>", "<value>XB</value>"));
  }
}
