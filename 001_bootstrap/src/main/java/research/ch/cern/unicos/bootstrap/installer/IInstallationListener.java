package research.ch.cern.unicos.bootstrap.installer;

/**
 * Told of each installed component, then of the end of the installation.
 */
public interface IInstallationListener {

  /**
   * @throws InstallationException
   *           to refuse the component, which is then left out of the registry
   */
  void componentInstalled(IComponentInstalledEvent e) throws InstallationException;

  void installationCompleted();
}
