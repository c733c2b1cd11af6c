package research.ch.cern.unicos.cpc.utilities.schneider;

public enum SchneiderDataValidationType {
  /**
   * INSTANCE and LOGIC share one schema, so both validate against FMExchangeFile.xsd.
   */
  COMMUNICATION("STExchangeFile.xsd"), MAPPING("VariablesExchangeFile.xsd"), INSTANCE("FMExchangeFile.xsd"), LOGIC("FMExchangeFile.xsd");
  
  /** Name of the schema file related to this validation type */
  private final String fileName;
  
  private SchneiderDataValidationType(String fileName) {
    this.fileName = fileName;
  }
  
  /**
   * Name of the schema file related to this validation type
   * 
   * @return the name of the schema file
   */
  public String getFileName() {
    return fileName;
  }
  
}
