/*
 * Holds one version of a component, identified by group, artifact and version, which are fixed at
 * construction. Alongside them it keeps mutable state: whether it is installed, whether the user
 * wants it installed, its launcher panel file, image, resource packages, external resource keys
 * and description. Identity rests on the three coordinates alone. equals and hashCode use them,
 * and compareTo orders by them, so changing any other field never alters equality, hashing or
 * order.
 */
package research.ch.cern.unicos.bootstrap.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import research.ch.cern.unicos.interfaces.IComponent;
import research.ch.cern.unicos.interfaces.IInstallable;
import research.ch.cern.unicos.resources.ArtifactVersionComparator;
import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * A component version, equal to another of the same group, artifact and version.
 */
public class Component implements IComponent {

  /**
   * Group id and artifact id are compared as plain strings, and only the version goes through
   * ArtifactVersionComparator. For example, org.a:x:2.0 sorts before org.a:y:0.1 because x
   * precedes y, whatever the versions.
   */
  private static final Comparator<IInstallable> ORDER = Comparator.comparing(IInstallable::getGroupId)
      .thenComparing(IInstallable::getArtifactId)
      .thenComparing(IInstallable::getVersion, new ArtifactVersionComparator());

  private final String groupId;
  private final String artifactId;
  private final String version;
  /**
   * installed records the actual state and install the user's wish; both start false.
   */
  private boolean installed;
  private boolean install;
  /**
   * These start as empty strings and empty lists rather than null, so a component not yet filled
   * in can be read without null checks; description has no default and stays null until set.
   */
  private String launcherPanel = "";
  private String imageLocation = "";
  private List<UabResource> uabResources = new ArrayList<>();
  private List<String> externalResources = new ArrayList<>();
  private String description;

  public Component(String groupId, String artifactId, String version) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean isInstalled() {
    return installed;
  }

  @Override
  public void setInstalled(boolean installed) {
    this.installed = installed;
  }

  @Override
  public boolean isInstall() {
    return install;
  }

  @Override
  public void setInstall(boolean install) {
    this.install = install;
  }

  @Override
  public String getLauncherPanel() {
    return launcherPanel;
  }

  @Override
  public void setLauncherPanel(String launcherPanel) {
    this.launcherPanel = launcherPanel;
  }

  @Override
  public String getImageLocation() {
    return imageLocation;
  }

  @Override
  public void setImageLocation(String imageLocation) {
    this.imageLocation = imageLocation;
  }

  @Override
  public List<UabResource> getUabResources() {
    return uabResources;
  }

  /**
   * The setters store the caller's list itself, not a copy, so later changes to that list show
   * through the getter.
   */
  @Override
  public void setUabResources(List<UabResource> uabResources) {
    this.uabResources = uabResources;
  }

  @Override
  public List<String> getExternalResources() {
    return externalResources;
  }

  @Override
  public void setExternalResources(List<String> externalResources) {
    this.externalResources = externalResources;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public int compareTo(IInstallable other) {
    return ORDER.compare(this, other);
  }

  @Override
  public boolean equals(Object obj) {
    // Any IInstallable can be equal, not only a Component, when its coordinates match. The version
    // is matched as an exact string, so 1.0 and 1.0.0 are not equal here.
    if (!(obj instanceof IInstallable)) {
      return false;
    }
    IInstallable other = (IInstallable) obj;
    return groupId.equals(other.getGroupId()) && artifactId.equals(other.getArtifactId())
        && version.equals(other.getVersion());
  }

  @Override
  public int hashCode() {
    return Objects.hash(groupId, artifactId, version);
  }

  @Override
  public String toString() {
    return groupId + ":" + artifactId + ":" + version;
  }
}
