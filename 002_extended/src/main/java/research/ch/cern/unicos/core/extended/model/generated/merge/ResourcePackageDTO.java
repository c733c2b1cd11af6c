/*
 * JAXB binding of the resource package element of a merge rules file, holding its name and version
 * child elements in that order. The rules files written by SpecsMergeTest give the name CPC and
 * the version 1.0.
 */
package research.ch.cern.unicos.core.extended.model.generated.merge;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The resource package that merge rules are written for: its name and version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourcePackageDTO", propOrder = { "name", "version" })
public class ResourcePackageDTO {

  @XmlElement(required = true)
  protected String name;

  // Kept as text, so a version such as 1.0 is read as written and never as a number.
  @XmlElement(required = true)
  protected String version;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String value) {
    this.version = value;
  }
}
