package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Creates command to export blocks as XMLs for specified PLC
 */
@Named
public class ExportBlocksAction extends BaseTiaAction {

  /**
   * Export blocks action constructor.
   */
  public ExportBlocksAction() {
    // Program blocks and system blocks are exported by separate commands, each followed by its own
    // log retrieval.
    super(13, "ExportBlocks", "CompilerActions:ExportBlocks", Arrays.asList(
        new OpennessExecutionCommand().exportProgramBlocks().build(),
        new OpennessLogRetrievalCommand().build(),
        new OpennessExecutionCommand().exportSystemBlocks().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Creates Output Directory and populates script from template with project path, plc name and location
   * for program and system block exports for the openness script to be used by the execution commands
   *
   * @param tiaClientConfig
   *     TIA-CLI client specific configuration
   * @param tiaCliExecutor
   *     a functional interface responsible with invoking TIA-CLI and executing the client commands
   * @return exit code of the execution
   * @throws PlcClientExecutionException
   *     if openness script creation from template or log retrieval command fails
   */
  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
      final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
    // Both target directories are created before the script refers to them.
    ActionsUtils.createOutputDirectoryIfMissing(tiaClientConfig, "ProgramBlocks");
    ActionsUtils.createOutputDirectoryIfMissing(tiaClientConfig, "SystemBlocks");

    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
    // The search text includes the quoted word path, which is replaced by the quoted full path.
    // For example, OUTPUT_DIRECTORY C:\out gives "C:\out\ProgramBlocks". The separator is a
    // backslash.
    opennessScriptManager.findAndReplace("\"path\"#programblockspath#",
        "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY) + "\\ProgramBlocks\"");
    // Same substitution for system blocks, for example "C:\out\SystemBlocks".
    opennessScriptManager.findAndReplace("\"path\"#systemblockspath#",
        "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY) + "\\SystemBlocks\"");

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
