package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Creates compile software action
 */
@Named
public class CompileSoftwareAction extends BaseTiaAction {

  /**
   * Compile Software Action constructor.
   */
  public CompileSoftwareAction() {
    // The action has execution order 11, next to CompileHardware (10). Log retrieval follows the
    // execution command, so it collects that run's log.
    super(11, "CompileSoftware", "CompilerActions:CompileSoftware", Arrays.asList(
        new OpennessExecutionCommand().compileSoftware().build(),
        new OpennessLogRetrievalCommand().build()
    ));
  }

  /**
   * Creates and populates script from template with project path and plc name to be used by
   * the openness execution command stored in commands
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
    // Must come before the replacements below, which edit the script created from the template.
    opennessScriptManager.createScriptFromTemplate();

    opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));
    opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));

    // The executor runs the commands only after every placeholder has been substituted.
    return super.executeAction(tiaClientConfig, tiaCliExecutor);
  }
}
