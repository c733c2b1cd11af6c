package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Creates command to export tags for specific PLC
 */
@Named
public class ExportTagsAction extends BaseTiaAction {

  /**
   * Export tags action constructor.
   */
  public ExportTagsAction() {
    // The action has execution order 12. The export command is followed by log retrieval for that
    // run.
    super(12, "ExportTags", "CompilerActions:ExportTags", Arrays.asList(
        new OpennessExecutionCommand().exportTags().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Creates Output Directory and populates script from template with project path, plc name and output path
   * for the openness script to be used by the execution command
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
    // The Tags directory must exist before the script points the export at it.
    ActionsUtils.createOutputDirectoryIfMissing(tiaClientConfig, "Tags");

    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));
    // The quoted word path plus the placeholder is replaced by the quoted export path. For
    // example, OUTPUT_DIRECTORY C:\out gives "C:\out\Tags", joined with a backslash.
    opennessScriptManager.findAndReplace("\"path\"#tagspath#",
        "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY) + "\\Tags\"");

    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
