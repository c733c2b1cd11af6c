package research.ch.cern.unicos.plugins.tiapg.client.env;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Class which works as wrapper for key-value store for TIA specific functionality.
 * 
 */
public class EnvironmentalVariablesConfiguration
{
  private final Map<String, String> environmentalVariables;
  
  public EnvironmentalVariablesConfiguration()
  {
    this.environmentalVariables = new HashMap<>();
  }
  
  /**
   * Gets environmental variable. Returns empty optional if variable is not defined.
   * @param type
   * @return optional which contains value or is empty
   */
  public Optional<String> getVariable(String type)
  {
    // An absent key and a key mapped to null both give an empty Optional.
    return Optional.ofNullable(environmentalVariables.get(type));
  }
  
  /**
   * Sets environmental variable.
   * @param type
   * @param value
   */
  public void setVariable(String type, String value)
  {
    environmentalVariables.put(type, value);
  }

  /**
   * Returns the live map, so changes made through it alter this configuration.
   */
  public Map<String, String> getEnvironmentalVariables() {
	  return environmentalVariables;
  }
}
