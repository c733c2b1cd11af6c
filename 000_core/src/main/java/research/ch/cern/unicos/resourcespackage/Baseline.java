/*
 * Holds the name and version attributes of one baseline element of a resources package file; JAXB
 * sets the fields directly, and the class offers only getters.
 */
package research.ch.cern.unicos.resourcespackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A software baseline of a resources package, e.g. "ucpc-plc-tia" version "1.3.0".
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Baseline {

  @XmlAttribute(required = true)
  private String name;

  @XmlAttribute(required = true)
  private String version;

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }
}
