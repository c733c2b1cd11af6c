/*
 * Holds one row of a device type's specification: attribute values keyed by specs path. The owning
 * SpecDeviceType supplies the column order, the set of known attributes and the instance's
 * position. Instances are built only through the type's newDeviceInstance, which also lists them.
 */
package research.ch.cern.unicos.utilities.specs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;

/**
 * In-memory instance of a {@link SpecDeviceType}.
 */
public class SpecDeviceInstance implements IDeviceInstance {

  private final SpecDeviceType deviceType;
  private final Map<String, String> values = new HashMap<>();

  SpecDeviceInstance(SpecDeviceType deviceType) {
    this.deviceType = deviceType;
  }

  @Override
  public IDeviceType getDeviceType() {
    return deviceType;
  }

  @Override
  public String getDeviceTypeName() {
    return deviceType.getDeviceTypeName();
  }

  @Override
  public int getInstanceNumber() {
    // The number is the 1-based position in the type's instance list, found by identity. The
    // second instance created gives 2, and an instance dropped by the type's clear gives 0.
    return deviceType.indexOf(this) + 1;
  }

  @Override
  public boolean doesSpecificationAttributeExist(String specsPath) {
    return deviceType.hasAttribute(specsPath);
  }

  @Override
  public String getAttributeData(String specsPath) {
    // An unset attribute reads as an empty string, never null.
    return values.getOrDefault(specsPath, "");
  }

  @Override
  public void setAttributeData(String specsPath, String value) {
    values.put(specsPath, value);
  }

  @Override
  public void setData(List<String> data) {
    List<ISpecificationAttribute> attributes = deviceType.getSpecificationAttributes();
    // Values map to attributes by position, so data.get(0) goes to the first attribute. A list
    // longer than the attribute list throws IndexOutOfBoundsException, and a shorter one leaves
    // the later attributes as they were.
    for (int i = 0; i < data.size(); i++) {
      values.put(attributes.get(i).getSpecsPath(), data.get(i));
    }
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder(getDeviceTypeName() + "#" + getInstanceNumber());
    for (ISpecificationAttribute attribute : deviceType.getSpecificationAttributes()) {
      text.append(' ').append(attribute.getSpecsPath()).append('=').append(getAttributeData(attribute.getSpecsPath()));
    }
    return text.toString();
  }
}
