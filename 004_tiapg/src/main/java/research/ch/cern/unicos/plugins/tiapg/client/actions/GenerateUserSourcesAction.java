/*
 * Fills an Openness script template that generates the user's sources, then runs the inherited
 * executor. It creates the script, sets the project path and PLC name, and makes sure the user
 * sources folder holds a FileOrder.inp. That file's contents replace the #sourcestogenerate#
 * placeholder. The script must be created before any replacement, and the .inp file must exist
 * before it is loaded.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Action handling the generation of the user's sources.
 */
@Named
public class GenerateUserSourcesAction extends BaseTiaAction {

  /**
   * GenerateUserSourcesAction Constructor.
   */
  public GenerateUserSourcesAction() {
    // Runs at execution order 8 under one property path, with two commands: block generation, then
    // log retrieval.
    super(8, "GenerateUserSources", "CompilerActions:GenerateUserSources", Arrays.asList(
        new OpennessExecutionCommand().generateBlocks().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Configure the execution of the GenerateUserSources action
   *
   * @param tiaClientConfig
   *     TIA-CLI client specific configuration
   * @param tiaCliExecutor
   *     a functional interface responsible with invoking TIA-CLI and executing the client commands.
   * @throws PlcClientExecutionException
   *     thrown when the client execution was unsuccessful
   */
  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
                           final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
                           throws PlcClientExecutionException {
    // Must come first, since every findAndReplace below edits the script this creates.
    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));

    // Has to run before loadINPFile, which reads the file this step may create.
    createInpFile(tiaClientConfig);
    String userSourcesDir = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_SOURCES_FOLDER);
    String inpFile = Paths.get(userSourcesDir, "FileOrder.inp").toString();
    opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile));

    // The base implementation only calls the executor and returns its exit code.
    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }

  /**
   * Creates FileOrder.inp file if not existing.
   *
   * @param tiaClientConfig
   *     TIA-CLI client specific configuration
   * @throws PlcClientExecutionException
   *     thrown when the client execution was unsuccessful
   */
  private void createInpFile(final TiaClientConfig tiaClientConfig) throws PlcClientExecutionException {
    String userSourcesDir = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_SOURCES_FOLDER);
    Path userSourcesPath = Paths.get(userSourcesDir);
    // Creating the folder first gives the FileOrder.inp write below a parent directory.
    if (!Files.exists(userSourcesPath)) {
      try {
        Files.createDirectories(userSourcesPath);
      } catch (IOException e) {
        throw new PlcClientExecutionException("Error when creating directory structure for User Sources. " + e.toString());
      }
    }

    Path path = Paths.get(userSourcesDir, "FileOrder.inp");
    // An existing file is left as is; only a missing one is generated.
    if (!Files.exists(path)) {
      uabLogger.warning("FileOrder.inp Compilation Control File for user sources not found. The Automatically generated one will be used.");
      final Function<String, String> declaration = name -> "\"" + name + "\"";
      // Only the match is case-insensitive; names keep their case. Example: "A.scl;b.txt;C.DB"
      // yields "A.scl" and "C.DB", each in quotes, joined by CRLF. If nothing matches, the file is
      // written empty.
      final String payload =
          Arrays.stream(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_SOURCES_LIST).split(";"))
              .filter(filename -> filename.toLowerCase().matches(".*\\.(scl|awl|db|udt)$"))
              .map(declaration)
              .collect(Collectors.joining("\r\n"));
      try {
        // getBytes uses the platform's default charset.
        Files.write(path, payload.getBytes());
      } catch (IOException e) {
        throw new PlcClientExecutionException("Error when creating FileOrder.inp file. " + e.toString());
      }
    }
  }
}
