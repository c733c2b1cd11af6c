package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * A specification: its device types with their instances, extra sections and documentation.
 */
public interface IInstancesFacade {

  List<IDeviceType> getAllDeviceTypes();

  /**
   * @return the device type of that name, or null if the specification has none
   */
  IDeviceType getDeviceType(String deviceTypeName);

  /**
   * @return the extra section of that name (e.g. "Configuration"), or null if there is none
   */
  IDeviceType getExtraConfiguration(String name);

  ISpecDocumentation getProjectDocumentation();
}
