package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

import javax.inject.Named;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * @class ImportInstancesAction
 * @brief Extends {@link BaseTiaAction} overriding the {@link #executeAction(TiaClientConfig, CheckedSupplier)} in order to set
 *        the path where the instances are stored
 * @see {@link BaseTiaAction}
 * @see {@link TiaAction}
 */
@Named
public class ImportInstancesAction extends BaseTiaAction {

    /**
     * Action number 5 (Compilation workflow step #5)
     * <p>
     * The {@code scriptTemplate} will be {@code ImportInstances} <br>
     * The {@code configName} will be {@code CompilerActions:ImportInstances}
     * <p>
     * It extends {@link BaseTiaAction} for importing the instances
     */
    public ImportInstancesAction() {
        // Same sequence as the baseline step: import sources, print the log, generate blocks,
        // print the log.
        super(5,
              "ImportInstances",
              "CompilerActions:ImportInstances",
              Arrays.asList(new OpennessExecutionCommand().importSources().build(), new OpennessLogRetrievalCommand().build(),
                            new OpennessExecutionCommand().generateBlocks().build(), new OpennessLogRetrievalCommand().build()));
    }

    /**
     * This function will be overridden from the base one in order to set the path of the instances folder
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

        // The sources path is TIA_INSTANCE_OUTPUT itself, quoted, with no PLC-type subfolder as in
        // the baseline step.
        opennessScriptManager.findAndReplace("\"path\"#sourcespath#",
                                             "\""
                                                     + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT)
                                                     + "\"");

        String instancesPath = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT);

        // Only the .scl files of the instance folder fill the sources-to-delete placeholder.
        opennessScriptManager.findAndReplace("#sourcestodelete#", ActionsUtils.getFileListInOpennessFormat(instancesPath,
                                                                                                           ".*\\.scl$"));

        // Only the PART1 instances file is loaded as the INP input for this step.
        String inpFile = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT) + "\\"
                + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1);

        // Inserts two script lines that select the program block "Cyclic Interrupt_3" and then
        // delete it. The newline and the four-space indent are part of the inserted script text.
        opennessScriptManager.findAndReplace("#blockstodelete#",
                                             "select ProgramBlocks \"Cyclic Interrupt_3\"\n"
                                                     + "    delete ProgramBlocks");

        // The INP file contents replace the placeholder as loaded by ActionsUtils.loadINPFile.
        opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile));

        return super.executeAction(tiaClientConfig, tiaCliExecutor);

    }

}
