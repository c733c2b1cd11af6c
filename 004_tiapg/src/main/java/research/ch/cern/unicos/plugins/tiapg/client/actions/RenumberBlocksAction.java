package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Named;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.parametershandling.ITechnicalParameters;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.utilities.XMLConfigMapper;

/**
 * Action for renumbering the TIA LAD/FUPs and corresponding DBs
 * 
 */
@Named
public class RenumberBlocksAction extends BaseTiaAction
{
  /**
   * Instantiates a new Renumber Blocks action.
   */
  public RenumberBlocksAction()
  {
    // Order number 9 and an empty list are passed to the base action.
    super(9, //Order number
        "RenumberBlocks", //Action name
        "CompilerActions:RenumberBlocks", //Action key
        Collections.emptyList());
  }
  
  @Override
  @SuppressWarnings({ "squid:S134", "squid:S3776", "squid:S1192"})
  public int executeAction(TiaClientConfig tiaClientConfig,
      CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException
  {
    //Create script from template and set required environmental variables
    opennessScriptManager.createScriptFromTemplate();
    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
    
    //Create temp directory, export there ProgramBlocks and SystemBlocks
    try
    {
      //Create temp directory
      Path exportDirectory = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "exportedBlocks");
      
      //Keep temp directory in shared environmental variables
      tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.TEMP_DIRECTORY.getPlaceholder(), exportDirectory.toString());
      
      //Create folders
      Files.createDirectories(Paths.get(exportDirectory.toString(), "ProgramBlocks"));
      Files.createDirectories(Paths.get(exportDirectory.toString(), "SystemBlocks"));
      
      //Configure export program blocks and system block command
      configureAction(new HashMap<>(), 
          Arrays.asList(new OpennessExecutionCommand()
              .exportProgramBlocks()
              .build(), new OpennessLogRetrievalCommand().build(),
          new OpennessExecutionCommand()
              .exportSystemBlocks()
              .build(), new OpennessLogRetrievalCommand().build()));
      
      //Replace environmental variables
      opennessScriptManager.findAndReplace("\"path\"#programblockspath#",
          "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TEMP_DIRECTORY) + "\\ProgramBlocks\"");
      // The search text includes the quoted "path" key, so only that exact key/placeholder pair is
      // rewritten; the folder is joined with a backslash, giving a Windows-style path.
      opennessScriptManager.findAndReplace("\"path\"#systemblockspath#",
          "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TEMP_DIRECTORY) + "\\SystemBlocks\"");
      
      //Execute command and check
      int exportResult = super.executeAction(tiaClientConfig, tiaCliExecutor);
      // A negative export result ends the action before any exported file is read or changed, so
      // the import step is never configured or run.
      if (exportResult < 0)
      {
        return exportResult;
      }
      
      //Get exported blocks paths
      List<Path> files;
      try (Stream<Path> programBlocks = Files.list(Paths.get(exportDirectory.toString(), "ProgramBlocks"));
          Stream<Path> systemBlocks = Files.list(Paths.get(exportDirectory.toString(), "SystemBlocks"))) {
        files = Stream.concat(programBlocks, systemBlocks).collect(Collectors.toList());
      }
      
      //Remove unused non-DB blocks
      removeNonDBFiles(files);
      
      //Renumber DBs according to manual setup(static) and automatic rules (dynamic)
      Path dbFile = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT) + "\\" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_SIMPLE_DB));
      // The folders are listed again because removeNonDBFiles has deleted files; the earlier list
      // would still hold those paths, and reading them would throw.
      try (Stream<Path> programBlocks = Files.list(Paths.get(exportDirectory.toString(), "ProgramBlocks"));
          Stream<Path> systemBlocks = Files.list(Paths.get(exportDirectory.toString(), "SystemBlocks"))) {
        files = Stream.concat(programBlocks, systemBlocks).collect(Collectors.toList());
      }
      // After this call only renumbered blocks remain in the folders, so the import step below
      // brings back only those.
      applyDBNumbers(dbFile, files);
    }
    catch (IOException e)
    {
      // Any file error during export handling or renumbering is reported as one execution
      // exception.
      throw new PlcClientExecutionException("Problem with blocks renumbering: ", e);
    }
    
    //Configure import system block and program blocks command
    configureAction(new HashMap<>(), 
        Arrays.asList(new OpennessExecutionCommand()
            .importProgramBlocks()
            .build(), new OpennessLogRetrievalCommand().build(),
        new OpennessExecutionCommand()
            .importSystemBlocks()
            .build(), new OpennessLogRetrievalCommand().build()));
    
    //Execute commands
    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
  
  /**
   * Finds all program blocks and system blocks that are neither Global nor Instance DBs and removes them.
   * @param files List of paths to all blocks 
   * @throws IOException
   */
  private void removeNonDBFiles(List<Path> files) throws IOException
  {
    // Matching ignores case because the content is lowercased. A block stays only if its XML names
    // it a global or instance DB.
    for (Path file : files)
    {
      String fileContent = FileUtils.readFileToString(file.toFile()).toLowerCase();
      if (!fileContent.contains("sw.blocks.globaldb") && !fileContent.contains("sw.blocks.instancedb"))
      {
        Files.deleteIfExists(file);
      }
    }
  }
  
  /**
   * Renumbers the exported DBs. Rule-file lines are "NAME: NUMBER;", for example "MyDb : 120;"
   * gives key "MYDB" and value "120". A line without ':' (a blank line too) throws
   * ArrayIndexOutOfBoundsException, and a repeated name makes toMap throw IllegalStateException.
   */
  private void applyDBNumbers(Path dbFile, List<Path> files) throws IOException
  {
    // Read fixed/manual rule file
    Map<String, String> dbFixMap;
    try (Stream<String> lines = Files.lines(dbFile)) {
      dbFixMap = lines.collect(
          Collectors.toMap(k -> k.split(":")[0].trim().toUpperCase(), v -> v.split(":")[1].replace(";", "").trim()));
    }

    // Build dynamic numbers
    Map<String,String> dbAutoMap = new HashMap<>();
    // Only files in this set survive the cleanup at the end.
    Set<Path> changedFiles = new HashSet<>();
    for (Path file : files)
    {
      // Both this name and the rule-file keys are uppercased, so matching ignores case.
      String dbName = FilenameUtils.removeExtension(getFilename(file)).toUpperCase();
      if (dbFixMap.containsKey(dbName)) // For manually assigned ones (from the rule file) set the number and disabled auto-numbering
      {
        setManualNumber(file, dbName, dbFixMap.get(dbName));
        changedFiles.add(file); // We need to ensure we don't remove these

      } else // Otherwise save the name for later
      {
        String dbNumber = ActionsUtils.findInFile(file.toAbsolutePath(), "<Number>(.*?)</Number>", 1);
        dbAutoMap.put(dbName, dbNumber);
      }
    }
    for (Path file : files)
    {
      String dbName = FilenameUtils.removeExtension(getFilename(file)).toUpperCase();
      if (dbAutoMap.containsKey(dbName))
      {
        String dbNumber = dbAutoMap.get(dbName);
        // A number conflicts if it is a fixed number or shared by another auto block. For two
        // blocks that both hold 5, the first in list order moves; once it does, the count for 5
        // drops to 1 and the second keeps 5.
        if (dbFixMap.containsValue(dbNumber) || dbAutoMap.values().stream().filter(f -> f.equalsIgnoreCase(dbNumber)).count() > 1) // Check if we have conflicts
        {
          // Get the next available number looking at both the already fixed numbers and automatically assigned ones
          Set<String> numbersInUse = Stream.concat(dbFixMap.values().stream(), dbAutoMap.values().stream()).collect(Collectors.toSet());
          // The set is rebuilt on every conflict, so numbers handed out earlier in this loop are
          // counted as taken.
          String newDBnumber = getNextFreeNumber(numbersInUse, get1stDBFromXMLConfig());
          uabLogger.warning("Setting the number of the " + dbName + " block to " + newDBnumber + " due to a conflict.");
          setBlockNumber(file, newDBnumber);
          changedFiles.add(file);
          // Updating the map frees the old number for its other holder and reserves the new one.
          dbAutoMap.put(dbName, newDBnumber);
        }
      }
    }

    //Safe cleanup: keep only the files that were changed
    for (Path file : files)
    {
      // Unchanged blocks are deleted so that they are not imported again.
      if (!changedFiles.contains(file))
        Files.deleteIfExists(file);
    }
  }
  
  /**
   * Gets filename from path
   * @param file path to file
   * @return filename of the given path
   * @throws IOException
   */
  private String getFilename(Path file) throws IOException
  {
    // getFileName returns null for a root path.
    Path filename =  file.getFileName();
    if (null == filename)
    {
      throw new IOException("Cannot get filename of " + file.toString());
    }
    return filename.toString();
  }
  
  /**
   * Reads database starting limit from TechnicalParameters XMLConfig
   * @return string with database limit
   */
  private String get1stDBFromXMLConfig()
  {
    XMLConfigMapper config = CoreManager.getCoreBeansFactory()
      .getBean(ITechnicalParameters.class).getXMLConfigMapper();
    // Only the first TIA PLC declaration is used; an empty declaration list throws.
    String plcName = config.getTiaPLCDeclarations().get(0).getName();
    return config.getApplicationParameter(plcName+":SiemensSpecificParameters:PLCMemory:1stDB");
  }
  
  /**
   * Gets the minimum continuous limit which is not yet reserved in the taken values.
   * @param takenValues set of numbers which should be ignored
   * @param firstValue the limit of numbers which are marked as used from the beginning
   * @return String of minimum continous available limit greater than firstValue 
   */
  private String getNextFreeNumber(Set<String> takenValues, String firstValue)
  {
    // Throws NumberFormatException if the parameter is missing or not an integer. Matching is by
    // exact string, so "007" does not match "7". Example: taken {"100","101"}, first "100" gives
    // "102".
    int i = Integer.parseInt(firstValue); //As long as the number is not available move one value up
    for (; takenValues.contains(String.valueOf(i)); i++)
    {
      //nothing to do here...
    }
    return String.valueOf(i);
  }
  
  /**
   * Sets number of  given block and sets that auto numbering is disabled.
   * @param file path to the exported block
   * @param dbName name of block
   * @param dbNumber number of block
   * @throws IOException
   */
  private void setManualNumber(Path file, String dbName, String dbNumber) throws IOException
  {
    uabLogger.fine("Setting the number of the " + dbName + " block to " + dbNumber +
        " and disabling AutoNumbering.");
    setBlockNumber(file, dbNumber);
    disableBlockAutoNumber(file);
  }
  
  /**
   * Sets given number to the given block
   * @param file path to exported block
   * @param number the new block number as string
   */
  private void setBlockNumber(Path file, String number)
  {
    ActionsUtils.findAndReplaceInFile(file.toAbsolutePath(), "<Number>.*?</Number>", "<Number>" + number + "</Number>");
  }
  
  /**
   * Sets auto numbering to disabled instead of enabled or empty
   * @param file path to exported block
   * @throws IOException
   */
  private void disableBlockAutoNumber(Path file) throws IOException
  {
    // The tag check is case-sensitive, unlike the DB-type check in removeNonDBFiles.
    if (FileUtils.readFileToString(file.toFile()).contains("<AutoNumber>"))
    {
      ActionsUtils.findAndReplaceInFile(file.toAbsolutePath(), "<AutoNumber>true</AutoNumber>", "<AutoNumber>false</AutoNumber>");
    } else
    {
      // When no AutoNumber element exists, one set to false is inserted right after the closing
      // Number tag.
      ActionsUtils.findAndReplaceInFile(file.toAbsolutePath(), "</Number>", "</Number>\n<AutoNumber>false</AutoNumber>");
    }
  }
}
