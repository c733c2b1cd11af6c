package research.ch.cern.unicos.interfaces;

import java.util.List;

import research.ch.cern.unicos.updates.registry.UabResource;

/**
 * A component of the application builder: an installable artifact with its launcher panel file,
 * image, resource packages and description.
 */
public interface IComponent extends IInstallable {

  void setInstalled(boolean installed);

  String getLauncherPanel();

  void setLauncherPanel(String launcherPanel);

  String getImageLocation();

  void setImageLocation(String imageLocation);

  List<UabResource> getUabResources();

  void setUabResources(List<UabResource> uabResources);

  /**
   * @return the keys "groupId:artifactId" of the resource packages of other groups it uses
   */
  List<String> getExternalResources();

  void setExternalResources(List<String> externalResources);

  String getDescription();

  void setDescription(String description);
}
