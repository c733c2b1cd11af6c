package research.ch.cern.unicos.utilities;

import java.util.List;

/**
 * An instance of a device type: one value per specification attribute.
 */
public interface IDeviceInstance {

  IDeviceType getDeviceType();

  String getDeviceTypeName();

  /**
   * @return the position of the instance in its type, starting at 1
   */
  int getInstanceNumber();

  boolean doesSpecificationAttributeExist(String specsPath);

  /**
   * @return the value of the attribute, "" when it is not set
   */
  String getAttributeData(String specsPath);

  void setAttributeData(String specsPath, String value);

  /**
   * Sets the values in the order of the type's specification attributes.
   */
  void setData(List<String> data);
}
