/*
 * Holds the groupId, artifactId and version of one resource package inside a component's
 * uabResources wrapper. JAXB fills the fields, and ResourcesManager matches the artifactId and
 * groupId against a key.
 */
package research.ch.cern.unicos.updates.registry;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A resource package installed for a component.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UabResource {

  private String groupId;
  private String artifactId;
  private String version;

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }
}
