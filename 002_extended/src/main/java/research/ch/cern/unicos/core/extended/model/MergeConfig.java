package research.ch.cern.unicos.core.extended.model;

/**
 * Contains all settings to be used in a merge command
 * 
 * 
 */
public class MergeConfig {

  /**
   * Each constant carries a display label that toString returns and fromString matches against.
   */
  public enum MergeOp {

    UNION("Union merge"), INTERSECTION("Intersection merge"), LEFTJOIN("Left join merge (used in GAS)");

    private final String name;

    private MergeOp(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }

    /**
     * Matches the label ignoring case, not the constant name: "union merge" gives UNION, but
     * "UNION" or null throws IllegalArgumentException.
     */
    public static MergeOp fromString(String text) {
      if (text != null) {
        for (MergeOp b : MergeOp.values()) {
          if (text.equalsIgnoreCase(b.name)) {
            return b;
          }
        }
      }
      throw new IllegalArgumentException("No constant with name " + text + " found");
    }
  }

  private String rules;
  private String oldSpecPath;
  private String refSpecPath;
  /**
   * Exposed through getOutSpecPath and setOutSpecPath.
   */
  private String resultSpecPath;
  private MergeOp operation;

  /**
   * @return the rules
   */
  public String getRules() {
    return rules;
  }

  /**
   * @param rules the rules to set
   */
  public void setRules(String rules) {
    this.rules = rules;
  }

  /**
   * @return the oldSpec
   */
  public String getOldSpecPath() {
    return oldSpecPath;
  }

  /**
   * @param oldSpec the oldSpec to set
   */
  public void setOldSpecPath(String oldSpec) {
    this.oldSpecPath = oldSpec;
  }

  /**
   * @return the refSpec
   */
  public String getRefSpecPath() {
    return refSpecPath;
  }

  /**
   * @param refSpec the refSpec to set
   */
  public void setRefSpecPath(String refSpec) {
    this.refSpecPath = refSpec;
  }

  /**
   * @return the outSpec
   */
  public String getOutSpecPath() {
    return resultSpecPath;
  }

  /**
   * @param resultSpecPath the resultSpecPath to set
   */
  public void setOutSpecPath(String resultSpecPath) {
    this.resultSpecPath = resultSpecPath;
  }

  /**
   * @return the operation
   */
  public MergeOp getOperation() {
    return operation;
  }

  /**
   * @param operation the operation to set
   */
  public void setOperation(MergeOp operation) {
    this.operation = operation;
  }

}
