package research.ch.cern.unicos.wizard;

/**
 * Base of a wizard application; the running one is its wizard manager.
 */
public abstract class AWizard {

  private static AWizard wizardManager;

  protected AWizard() {
    setWizardManager(this);
  }

  private static void setWizardManager(AWizard wizard) {
    wizardManager = wizard;
  }

  public static AWizard getWizardManager() {
    return wizardManager;
  }

  /**
   * @return the version of the running wizard
   */
  public abstract String getVersionId();
}
