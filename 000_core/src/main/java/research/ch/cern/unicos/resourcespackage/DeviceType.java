/*
 * Holds the name attribute of one deviceType element of a resources package file, set directly on
 * the field by JAXB.
 */
package research.ch.cern.unicos.resourcespackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A device type of a resources package.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DeviceType {

  @XmlAttribute(required = true)
  private String name;

  public String getName() {
    return name;
  }
}
