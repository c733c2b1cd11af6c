package research.ch.cern.unicos.cpc.utilities.siemens;

import org.apache.commons.jxpath.JXPathContext;

import research.ch.cern.unicos.utilities.BaseDeviceTypeFactory.DeviceTypeDefinitionMissingException;
import research.ch.cern.unicos.utilities.DeviceTypeFactory;

/**
 * Siemens S7 helpers.
 */
public final class S7Functions {

  private S7Functions() {
  }

  /**
   * @return the value of the device type's target device parameter (e.g. RepresentationName,
   *         Optimized), or null if the definition has none
   */
  public static String getTargetDeviceInformationParam(String paramName, String deviceTypeName)
      throws DeviceTypeDefinitionMissingException {
    JXPathContext context = DeviceTypeFactory.getInstance().getDeviceType(deviceTypeName).getContext();
    context.setLenient(true);
    Object value = context.getValue("/targetDeviceParameter[name='" + paramName + "']/value");
    return value == null ? null : value.toString();
  }
}
