package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * A device type of a specification: its attributes and its instances.
 */
public interface IDeviceType {

  String getDeviceTypeName();

  List<ISpecificationAttribute> getSpecificationAttributes();

  List<IDeviceInstance> getAllDeviceTypeInstances();

  /**
   * Adds a new, empty instance at the end of the type.
   */
  IDeviceInstance newDeviceInstance();

  /**
   * Removes every instance of the type.
   */
  void clear();
}
