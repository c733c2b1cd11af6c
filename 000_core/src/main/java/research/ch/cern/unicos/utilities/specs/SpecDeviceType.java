package research.ch.cern.unicos.utilities.specs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.IDeviceInstance;
import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.ISpecificationAttribute;

/**
 * In-memory device type: its attributes in order and its instances.
 */
public class SpecDeviceType implements IDeviceType {

  private final String name;
  private final Map<String, ISpecificationAttribute> attributes = new LinkedHashMap<>();
  private final List<IDeviceInstance> instances = new ArrayList<>();

  public SpecDeviceType(String name) {
    this.name = name;
  }

  /**
   * Adds an attribute (column) with its primitive type, which may be null.
   */
  public SpecDeviceType addAttribute(String specsPath, String primitiveType) {
    attributes.put(specsPath, new SpecAttribute(specsPath, primitiveType));
    return this;
  }

  boolean hasAttribute(String specsPath) {
    return attributes.containsKey(specsPath);
  }

  int indexOf(IDeviceInstance instance) {
    return instances.indexOf(instance);
  }

  @Override
  public String getDeviceTypeName() {
    return name;
  }

  @Override
  public List<ISpecificationAttribute> getSpecificationAttributes() {
    return new ArrayList<>(attributes.values());
  }

  /**
   * @return a copy of the instance list, which callers may change freely
   */
  @Override
  public List<IDeviceInstance> getAllDeviceTypeInstances() {
    return new ArrayList<>(instances);
  }

  @Override
  public IDeviceInstance newDeviceInstance() {
    IDeviceInstance instance = new SpecDeviceInstance(this);
    instances.add(instance);
    return instance;
  }

  @Override
  public void clear() {
    instances.clear();
  }

  @Override
  public String toString() {
    return name;
  }

  /**
   * An attribute with its primitive type.
   */
  record SpecAttribute(String specsPath, String primitiveType) implements ISpecificationAttribute {

    @Override
    public String getSpecsPath() {
      return specsPath;
    }

    @Override
    public String getPrimitiveType() {
      return primitiveType;
    }
  }
}
