package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.File;
import java.util.Arrays;
import java.util.logging.Level;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * @class ImportUserResourcesAction
 * @brief Extends {@link BaseTiaAction} overriding the {@link #executeAction(TiaClientConfig, CheckedSupplier)} in order to
 *        import the files in the user sources folder
 * @see {@link BaseTiaAction}
 * @see {@link TiaAction}
 */
@Named
public class ImportUserResourcesAction extends BaseTiaAction {

    /**
     * Action number 2 (Compilation workflow step #2)
     * <p>
     * The {@code scriptTemplate} will be {@code ImportUserResources} <br>
     * The {@code configName} will be {@code CompilerActions:ImportUserResources}
     * <p>
     * It extends {@link BaseTiaAction} for importing the user's resources files
     */
    public ImportUserResourcesAction() {
        // This step imports program blocks and then sources, each followed by a log print. It
        // never runs generateBlocks.
        super(2,
              "ImportUserResources",
              "CompilerActions:ImportUserResources",
              Arrays.asList(new OpennessExecutionCommand().importProgramBlocks().build(), new OpennessLogRetrievalCommand().build(),
                            new OpennessExecutionCommand().importSources().build(), new OpennessLogRetrievalCommand().build()));
    }

    /**
     * This function will be overridden from the base one in order to get the path of the user resources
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

        String userResourcesPath = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_SOURCES_FOLDER);

        // new File throws NullPointerException if USER_SOURCES_FOLDER is null.
        File file = new File(userResourcesPath);
        // A missing folder skips the step with a warning. It returns 0 without running any
        // command, although the script has already been created and partly filled.
        if (!file.exists()) {
            uabLogger.log(Level.WARNING, "The user sources directory does not exist. The sources will not be imported");
            return 0;
        }

        // The same folder serves both as the program blocks path and as the sources path.
        opennessScriptManager.findAndReplace("\"path\"#programblockspath#", "\"" + userResourcesPath + "\"");

        opennessScriptManager.findAndReplace("\"path\"#sourcespath#", "\"" + userResourcesPath + "\"");

        // Four extensions are listed here (scl, awl, db, udt), unlike the .scl-only lists in the
        // other import steps.
        opennessScriptManager.findAndReplace("#sourcestodelete#", ActionsUtils.getFileListInOpennessFormat(userResourcesPath,
                                                                                                           ".*\\.(scl|awl|db|udt)$"));
        return super.executeAction(tiaClientConfig, tiaCliExecutor);

    }

}
