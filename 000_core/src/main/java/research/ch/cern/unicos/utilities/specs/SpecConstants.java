package research.ch.cern.unicos.utilities.specs;

import research.ch.cern.unicos.utilities.IDeviceType;

/**
 * Constants of the specification files.
 */
public final class SpecConstants {

  /** The attribute that names an instance. */
  public static final String NAME_ATTRIBUTE = "DeviceIdentification:Name";

  private SpecConstants() {
  }

  /**
   * @return the attribute whose value identifies an instance of the device type
   */
  public static String getUniqueAttributeIdentifier(IDeviceType deviceType) {
    return NAME_ATTRIBUTE;
  }
}
