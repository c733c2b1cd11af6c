package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * @class ImportLogicAction
 * @brief Extends {@link BaseTiaAction} overriding the {@link #executeAction(TiaClientConfig, CheckedSupplier)} in order to set
 *        the path where the logic is stored
 * @see {@link BaseTiaAction}
 * @see {@link TiaAction}
 */
@Named
public class ImportLogicAction extends BaseTiaAction {

    /**
     * Action number 6 (Compilation workflow step #6)
     * <p>
     * The {@code scriptTemplate} will be {@code ImportLogic} <br>
     * The {@code configName} will be {@code CompilerActions:ImportLogic}
     * <p>
     * It extends {@link BaseTiaAction} for importing the logic
     */
    public ImportLogicAction() {
        // Same sequence as the instances step: import sources, print the log, generate blocks,
        // print the log.
        super(6,
              "ImportLogic",
              "CompilerActions:ImportLogic",
              Arrays.asList(new OpennessExecutionCommand().importSources().build(), new OpennessLogRetrievalCommand().build(),
                            new OpennessExecutionCommand().generateBlocks().build(), new OpennessLogRetrievalCommand().build()));
    }

    /**
     * This function will be overridden from the base one in order to set the path of the logic folder
     *
     * @param tiaClientConfig {@link TiaClientConfig} of the compilation
     * @param tiaCliExecutor lambda function to execute the TIA command line
     * @throws PlcClientExecutionException error executing the TIA command line
     */
    @Override
    public int executeAction(TiaClientConfig tiaClientConfig,
                             CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {

        opennessScriptManager.createScriptFromTemplate();

        opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));

        opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));

        // The sources path is the logic output folder, quoted as one token.
        opennessScriptManager.findAndReplace("\"path\"#sourcespath#",
                                             "\""
                                                     + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_LOGIC_OUTPUT)
                                                     + "\"");

        // The same folder as the sources path above.
        String logicPath = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_LOGIC_OUTPUT);

        opennessScriptManager.findAndReplace("#sourcestodelete#", ActionsUtils.getFileListInOpennessFormat(logicPath,
                                                                                                           ".*\\.scl$"));

        // The INP file is the logic compilation file inside the logic output folder.
        String inpFile = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_LOGIC_OUTPUT) + "\\"
                + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_LOGIC);

        // Unlike the instances step, this step sets no #blockstodelete# text.
        opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile));

        return super.executeAction(tiaClientConfig, tiaCliExecutor);

    }

}
