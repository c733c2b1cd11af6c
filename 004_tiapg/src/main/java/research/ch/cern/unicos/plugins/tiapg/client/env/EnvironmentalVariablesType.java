package research.ch.cern.unicos.plugins.tiapg.client.env;

/**
 * Each constant carries a %-delimited placeholder, which is used as the key in the shared
 * environment values. Placeholders must stay unique, and lookups must match their exact case,
 * which varies (for example "%TIAlogicOutput%").
 */
public enum EnvironmentalVariablesType
{
  /**
   * The user input -- unsorted PLC source code
   */
  USER_SOURCES_FOLDER ("%userSourcesFolder%"),
  
  /**
   * The TIA compile output folder
   */
  OUTPUT_DIRECTORY ("%outputDirectory%"),
  
  /**
   * The PLC to compile
   */
  PLC_NAME ("%PLCName%"),
  
  /**
   * The TIA instance export output folder (TIA instance base path).
   */
  TIA_INSTANCE_OUTPUT ("%TIAInstanceOutput%"),
  /**
   * File name of the compilation baseline
   */
  OUTPUT_FILE_NAME_COMPILATION_BASELINE ("%OutputFileNameCompilationBaseline%"),
  /**
   * File name of the compilation instances (part 1)
   */
  OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1 ("%OutputFileNameCompilationInstancesPart1%"),
  /**
   * File name of the compilation instances (part 2)
   */
  OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2 ("%OutputFileNameCompilationInstancesPart2%"),
  
  /**
   * File name of the compilation logic
   */
  OUTPUT_FILE_NAME_COMPILATION_LOGIC ("%OutputFileName_Compilation_Logic%"),
  
  /**
   * The TIA Logic export output folder (TIA logic base path).
   */
  TIA_LOGIC_OUTPUT ("%TIAlogicOutput%"),
  /**
   * File with the list of DBs and their numbers
   */
  OUTPUT_FILE_NAME_SIMPLE_DB ("%OutputFileNameSimpleDBs%"),
  
  /**
   * Openness Scripter log file
   */
  SCRIPTER_LOG_FILE_NAME ("%ScripterLogFile%"),
  
  /**
   * Openness Scripter script file
   */
  SCRIPTER_SCRIPT_FILE_NAME ("%ScripterScriptFile%"),
  
  /**
   * TIA Compiler base project path
   */
  USER_BASE_PROJECT_PATH ("%UserBaseProject%"),
  
  /**
   * Unzip baseline path.
   */
  UNZIPPED_BASELINE_DIRECTORY ("%UnzippedBaselineDirectory%"),
  
  /**
   * The PLC type
   */
  PLC_TYPE ("%plcType%"),
  /**
   * Debug level
   */
  DEBUG_LEVEL ("%DebugLevel%"),
  
  /**
   * Path to TIA project
   */
  PROJECT_DIRECTORY ("%projectDirectory%"),
  
  /**
   * Name of TIA project
   */
  PROJECT_NAME ("%projectName%"),
  
  /**
   * Extension of TIA project
   */
  PROJECT_EXTENSION ("%projectExtension%"),
  
  /**
   * List of all user sources files
   */
  USER_SOURCES_LIST ("%userSourcesList%"),
  
  /**
   * Software Baseline version label
   */
  BASELINE_VERSION ("%baselineVersion%"),
  
  /**
   * Temporary directory used for files exchange with TIA
   */
  TEMP_DIRECTORY ("%tempDirectory%");
  
  private final String placeholder;
  
  private EnvironmentalVariablesType(String placeholder)
  {
    this.placeholder = placeholder;
  }
  
  /**
   * This string is the key passed to setEnvironmentValue, so changing it changes where values are
   * stored.
   */
  public String getPlaceholder()
  {
    return placeholder;
  }
}
