package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Action handling the generation of the PLC OBs.
 */
@Named
public class GenerateObsAction extends BaseTiaAction {

  /**
   * GenerateOBsAction Constructor.
   */
  public GenerateObsAction() {
    // Same commands as GenerateUserSourcesAction. The two actions differ only in the file whose
    // contents are inserted as sources to generate.
    super(7, "GenerateOBs", "CompilerActions:GenerateOBs", Arrays.asList(
        new OpennessExecutionCommand().generateBlocks().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Configure the execution of the GenerateOBs action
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
      final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {
    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
    // The file path is joined with a backslash, so both variables must be given without a trailing
    // separator to avoid a doubled one.
    String inpFile = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT) + "\\" +
        tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2);
    // Inserts script text that selects the two cyclic interrupt program blocks and deletes them.
    // The embedded newline puts the delete on its own line.
    opennessScriptManager.findAndReplace("#blockstodelete#",
        "select ProgramBlocks \"Cyclic Interrupt_1\" \"Cyclic Interrupt_2\"\n    delete ProgramBlocks");
    // The contents of the INP file, not its path, replace the placeholder.
    opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile));

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
