package research.ch.cern.unicos.interfaces;

/**
 * An artifact that can be installed: its coordinates, whether it is installed, and whether the user
 * wants it installed. The natural order is by group, artifact and version.
 */
public interface IInstallable extends Comparable<IInstallable> {

  String getGroupId();

  String getArtifactId();

  String getVersion();

  boolean isInstalled();

  /**
   * @return true when the user wants the artifact installed (or kept installed)
   */
  boolean isInstall();

  void setInstall(boolean install);
}
