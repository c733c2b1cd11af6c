package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Creates command to generate SCL blocks
 */
@Named
public class GenerateSclAction extends BaseTiaAction {

  /**
   * Generate SCL action constructor.
   */
  public GenerateSclAction() {
    // The action has execution order 14. The export command is followed by log retrieval for that
    // run.
    super(14, "GenerateSCL", "CompilerActions:GenerateSCL", Arrays.asList(
        new OpennessExecutionCommand().exportSCL().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Creates Output Directory and populates script from template with project path, plc name and output path for
   * openness script to be used by the execution commands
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
    // The output goes to Sources, although the placeholder substituted below is named
    // programblockspath.
    ActionsUtils.createOutputDirectoryIfMissing(tiaClientConfig, "Sources");

    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
    // For example, OUTPUT_DIRECTORY C:\out gives "C:\out\Sources", replacing the quoted word path
    // together with the placeholder.
    opennessScriptManager.findAndReplace("\"path\"#programblockspath#",
        "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY) + "\\Sources\"");

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
