/*
 * Maps one uabComponent element of the registry through JAXB field access; ResourcesManager
 * filters components by artifactId and version and reads their resource lists. JAXB uses the
 * no-argument constructor, and code builds entries with the three-argument one. The launcher panel
 * and image default to empty strings and the lists to empty lists. The list getters return the
 * live lists, so adding to them changes what saveUabRegistry writes.
 */
package research.ch.cern.unicos.updates.registry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * An installed component: its coordinates, its launcher panel file and image (paths, possibly
 * empty), its installed resource packages and the keys "groupId:artifactId" of the resource packages
 * of other groups that it uses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class UabComponent {

  private String groupId;
  private String artifactId;
  private String version;
  private String launcherPanel = "";
  private String imageLocation = "";

  /**
   * Each resource is a uabResource element inside a uabResources wrapper; without the wrapper
   * annotation JAXB would expect the items directly under uabComponent.
   */
  @XmlElementWrapper(name = "uabResources")
  @XmlElement(name = "uabResource")
  private List<UabResource> uabResources = new ArrayList<>();

  @XmlElementWrapper(name = "externalResources")
  @XmlElement(name = "externalResource")
  private List<String> externalResources = new ArrayList<>();

  public UabComponent() {
  }

  public UabComponent(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  public String getGroupId() {
    return groupId;
  }

  public String getArtifactId() {
    return artifactId;
  }

  public String getVersion() {
    return version;
  }

  public String getLauncherPanel() {
    return launcherPanel;
  }

  public void setLauncherPanel(String launcherPanel) {
    this.launcherPanel = launcherPanel;
  }

  public String getImageLocation() {
    return imageLocation;
  }

  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation;
  }

  public List<UabResource> getUabResources() {
    return uabResources;
  }

  public List<String> getExternalResources() {
    return externalResources;
  }
}
