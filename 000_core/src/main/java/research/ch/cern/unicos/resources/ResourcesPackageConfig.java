/*
 * JAXB maps a resources package file onto this class through field access, turning each baseline
 * element into a Baseline and each deviceType element into a DeviceType, in file order.
 * getInstanceFromFile creates a new JAXBContext and unmarshaller on every call.
 */
package research.ch.cern.unicos.resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import research.ch.cern.unicos.resources.exceptions.ResourcesPackageConfigException;
import research.ch.cern.unicos.resourcespackage.Baseline;
import research.ch.cern.unicos.resourcespackage.DeviceType;

/**
 * The description of a resources package: its baselines and its device types in order, e.g.
 * &lt;ResourcesPackage&gt;&lt;baseline name="ucpc-plc-tia" version="1.3.0"/&gt;&lt;deviceType
 * name="AnalogInput"/&gt;&lt;/ResourcesPackage&gt;
 */
@XmlRootElement(name = "ResourcesPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class ResourcesPackageConfig {

  /**
   * The lists start empty, so a file without baseline or deviceType elements yields empty lists
   * rather than null.
   */
  @XmlElement(name = "baseline")
  private List<Baseline> baselines = new ArrayList<>();

  @XmlElement(name = "deviceType")
  private List<DeviceType> deviceTypes = new ArrayList<>();

  public static ResourcesPackageConfig getInstanceFromFile(String path) throws ResourcesPackageConfigException {
    try {
      return (ResourcesPackageConfig) JAXBContext.newInstance(ResourcesPackageConfig.class).createUnmarshaller()
          .unmarshal(new File(path));
    } catch (Exception e) {
      throw new ResourcesPackageConfigException("Cannot read the resources package file " + path, e);
    }
  }

  public List<Baseline> getBaselines() {
    return baselines;
  }

  public List<DeviceType> getDeviceTypesList() {
    return deviceTypes;
  }
}
