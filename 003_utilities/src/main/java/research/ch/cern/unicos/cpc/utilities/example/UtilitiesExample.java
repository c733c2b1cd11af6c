/*
 * Branches on the arguments: exactly "validate TYPE FILE" runs the Schneider check and returns,
 * and anything else maps. For mapping, the application configuration is applied through the core
 * beans factory before any mapper is built. Two mappers are built over the same specification, one
 * of them with an address formatter, so that each pin's raw and formatted addresses print side by
 * side. The pins come from querying each type's definition with the PINS path.
 */
package research.ch.cern.unicos.cpc.utilities.example;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;

import org.springframework.core.io.FileSystemResource;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderDataValidation;
import research.ch.cern.unicos.cpc.utilities.schneider.SchneiderDataValidationType;
import research.ch.cern.unicos.cpc.utilities.tia.TIAPLCMemoryMapper;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.pvssicg.unicosmetamodel.AttributeType;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;
import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.specs.SpecConstants;
import research.ch.cern.unicos.utilities.specs.Specification;

/**
 * Does a caller's part. "validate TYPE FILE" validates a Schneider XML file of a validation type
 * (COMMUNICATION, MAPPING, INSTANCE, LOGIC). "map [APPLICATION] [PLUGIN] [TYPE:NAME,NAME...]..." makes
 * the application configuration current, fills a specification with the given instances, builds the
 * TIA memory map and prints its resources and the full address of each instance pin, raw and through
 * an address formatter.
 */
public final class UtilitiesExample {

  /**
   * Relative to a definition's root, this keeps only the communicated attributes of the output,
   * manual request and parameter families.
   */
  private static final String PINS = "/attributeFamily[attributeFamilyName='FEDeviceOutputs' or "
      + "attributeFamilyName='FEDeviceManualRequests' or attributeFamilyName='FEDeviceParameters']"
      + "/attribute[isCommunicated='true']";

  private UtilitiesExample() {
  }

  public static void main(String[] args) throws Exception {
    if (args.length == 3 && "validate".equals(args[0])) {
      SchneiderDataValidation.validateOutput(Files.readString(Paths.get(args[2])),
          SchneiderDataValidationType.valueOf(args[1]));
      System.out.println("Validation of " + args[2] + " done: the user report above holds any error.");
      return;
    }
    // The mapping branch never reads args[0], and a "validate" with a wrong number of arguments
    // ends up here too.
    String application = args.length > 1 ? args[1] : "example/UnicosApplication.xml";
    String pluginId = args.length > 2 ? args[2] : "TIAInstanceGenerator";
    // Each entry must hold a colon: "AnalogInput:AI1,AI2" yields type AnalogInput with instances
    // AI1 and AI2, while an entry with no colon makes split(":")[1] throw.
    String[] instances = args.length > 3 ? Arrays.copyOfRange(args, 3, args.length)
        : new String[] { "AnalogInput:AI1,AI2", "OnOff:PUMP1", "AnalogParameter:APAR1" };

    CoreManager.getCoreBeansFactory().getBean(ITechnicalParameters.class)
        .applyConfig(new FileSystemResource(application));
    Specification spec = new Specification();
    for (String typeInstances : instances) {
      // Only the Name attribute is declared, so each instance carries nothing but its name.
      IDeviceType deviceType = spec.addDeviceType(typeInstances.split(":")[0])
          .addAttribute(SpecConstants.NAME_ATTRIBUTE, "STRING");
      for (String name : typeInstances.split(":")[1].split(",")) {
        deviceType.newDeviceInstance().setData(Arrays.asList(name));
      }
    }

    TIAPLCMemoryMapper mapper = new TIAPLCMemoryMapper(spec, pluginId);
    System.out.println("== Resources");
    mapper.getResources().forEach(System.out::println);
    System.out.println("== Full addresses (raw, formatted)");
    TIAPLCMemoryMapper formatted = new TIAPLCMemoryMapper(spec, pluginId);
    // An empty raw address prints as "-", and any other address A prints as "%A".
    formatted.setAddressFormatter(address -> address.isEmpty() ? "-" : "%" + address);
    for (IDeviceType deviceType : spec.getAllDeviceTypes()) {
      Iterator<?> pins = DeviceTypeFactory.getInstance().getDeviceType(deviceType.getDeviceTypeName()).getContext()
          .iterate(PINS);
      while (pins.hasNext()) {
        AttributeType pin = (AttributeType) pins.next();
        for (IDeviceInstance instance : deviceType.getAllDeviceTypeInstances()) {
          String name = instance.getAttributeData(SpecConstants.NAME_ATTRIBUTE) + "_";
          // An event attribute X yields two pins, X and EvX, each looked up as INSTANCE_X.
          for (String pinName : pin.getIsEventAttribute() ? new String[] { pin.getAttributeName(),
              "Ev" + pin.getAttributeName() } : new String[] { pin.getAttributeName() }) {
            System.out.println(name + pinName + " " + mapper.computeAddress(name + pinName) + " "
                + formatted.computeAddress(name + pinName));
          }
        }
      }
    }
    // Shows what both mappers return for a pin name that no instance has.
    System.out.println("UNKNOWN_pin '" + mapper.computeAddress("UNKNOWN_pin") + "' "
        + formatted.computeAddress("UNKNOWN_pin"));
  }
}
