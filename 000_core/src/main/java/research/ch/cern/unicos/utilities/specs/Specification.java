/*
 * Collects device types, extra configuration sections and change records. Device types and
 * sections are each keyed by name and kept in insertion order. Callers build it with the add
 * methods and read it through the facade getters. It answers getProjectDocumentation with itself,
 * so the change records are reached through the same object.
 */
package research.ch.cern.unicos.utilities.specs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import research.ch.cern.unicos.utilities.IDeviceType;
import research.ch.cern.unicos.utilities.IInstancesFacade;
import research.ch.cern.unicos.utilities.ISpecChange;
import research.ch.cern.unicos.utilities.ISpecDocumentation;

/**
 * In-memory specification that a caller fills with device types, extra sections and change
 * records. It is its own documentation.
 */
public class Specification implements IInstancesFacade, ISpecDocumentation {

  private final Map<String, IDeviceType> deviceTypes = new LinkedHashMap<>();
  private final Map<String, IDeviceType> extraConfigurations = new LinkedHashMap<>();
  private final List<ISpecChange> specChanges = new ArrayList<>();

  /**
   * A name already present is replaced by a new empty type, which keeps the old key's place in the
   * order; the previous type and its instances are then no longer reachable from here.
   * addExtraConfiguration behaves the same way.
   */
  public SpecDeviceType addDeviceType(String name) {
    SpecDeviceType deviceType = new SpecDeviceType(name);
    deviceTypes.put(name, deviceType);
    return deviceType;
  }

  public SpecDeviceType addExtraConfiguration(String name) {
    SpecDeviceType section = new SpecDeviceType(name);
    extraConfigurations.put(name, section);
    return section;
  }

  @Override
  public List<IDeviceType> getAllDeviceTypes() {
    return new ArrayList<>(deviceTypes.values());
  }

  @Override
  public IDeviceType getDeviceType(String deviceTypeName) {
    // Returns null for an unknown name.
    return deviceTypes.get(deviceTypeName);
  }

  @Override
  public IDeviceType getExtraConfiguration(String name) {
    return extraConfigurations.get(name);
  }

  @Override
  public ISpecDocumentation getProjectDocumentation() {
    return this;
  }

  @Override
  public List<ISpecChange> getSpecChanges() {
    // The list itself is returned, so a caller's edits change the specification's records.
    return specChanges;
  }

  @Override
  public void addSpecChange(ISpecChange specChange) {
    specChanges.add(specChange);
  }

  /**
   * A change record: its description.
   */
  public record SpecChange(String description) implements ISpecChange {
  }
}
