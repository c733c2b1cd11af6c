/*
 * Fills an OpennessScripter script template with the project path, PLC name, baseline source
 * folder, the list of existing .scl files to delete and the content of the baseline INP file, then
 * hands control to the base action. The baseline comes from a zip in the "Baseline" folder two
 * levels above the output directory, extracted into a fresh temp directory. The extracted path is
 * stored in the config first and read back from it for the later replacements. The constructor
 * passes step 4 and four commands to the base class: import sources, read log, generate blocks,
 * read log.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Named;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * @class ImportBaselineAction
 * @brief Extends {@link BaseTiaAction} overriding the {@link #executeAction(TiaClientConfig, CheckedSupplier)} in order to
 *        find the baseline file and calling the {@code super()}
 * @see {@link BaseTiaAction}
 * @see {@link TiaAction}
 */
@Named
public class ImportBaselineAction extends BaseTiaAction {

    /**
     * Action number 4 (Compilation workflow step #4)
     * <p>
     * The {@code scriptTemplate} will be {@code ImportBaseline} <br>
     * The {@code configName} will be {@code CompilerActions:ImportBaseline}
     * <p>
     * It extends {@link BaseTiaAction} for importing a baseline
     */
    public ImportBaselineAction() {
        // The command order matters: each Openness execution is followed by a log retrieval that
        // prints the scripter log written by that execution.
        super(4,
              "ImportBaseline",
              "CompilerActions:ImportBaseline",
              Arrays.asList(new OpennessExecutionCommand().importSources().build(), new OpennessLogRetrievalCommand().build(),
                            new OpennessExecutionCommand().generateBlocks().build(), new OpennessLogRetrievalCommand().build()));
    }

    /**
     * This function will be overridden from the base one in order to get the path of the baseline
     *
     * @param tiaClientConfig {@link TiaClientConfig} of the compilation
     * @param tiaCliExecutor lambda function to execute the TIA command line
     * @throws PlcClientExecutionException error executing the TIA command line
     */
    @Override
    public int executeAction(TiaClientConfig tiaClientConfig,
                             CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor) throws PlcClientExecutionException {

        // Must run before any findAndReplace, since those calls edit the script this creates.
        opennessScriptManager.createScriptFromTemplate();

        opennessScriptManager.findAndReplace("#projectPath#", ActionsUtils.getProjectPath(tiaClientConfig));

        opennessScriptManager.findAndReplace("#plcName#", ActionsUtils.getPlcName(tiaClientConfig));

        try {
            // Unzipping before any path placeholder is replaced means a missing or bad archive
            // aborts the action with the template only partly filled.
            String unzippedPath = unzipBaseline(tiaClientConfig);
            // Stored under the placeholder key so the getEnvironmentalVariable reads below return
            // this freshly extracted folder.
            tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.UNZIPPED_BASELINE_DIRECTORY.getPlaceholder(),
                                                unzippedPath);
            // The replacement keeps the surrounding quotes, so the marker becomes "<unzipped
            // dir>\<PLC type>" including the quote characters.
            opennessScriptManager.findAndReplace("\"path\"#sourcespath#",
                                                 "\""
                                                         + tiaClientConfig
                                                                 .getEnvironmentalVariable(EnvironmentalVariablesType.UNZIPPED_BASELINE_DIRECTORY)
                                                         + "\\"
                                                         + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PLC_TYPE)
                                                         + "\"");

            // Same folder as the sources path, rebuilt here to list its current .scl files for
            // deletion.
            String baselinePath =
                    tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.UNZIPPED_BASELINE_DIRECTORY) + "\\"
                            + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PLC_TYPE);
            opennessScriptManager.findAndReplace("#sourcestodelete#", ActionsUtils.getFileListInOpennessFormat(baselinePath,
                                                                                                               ".*\\.scl$"));

            // The baseline INP file lives in the instance output folder, not in the unzipped
            // baseline.
            String inpFile = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT) + "\\"
                    + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_BASELINE);
            opennessScriptManager.findAndReplace("#sourcestogenerate#", ActionsUtils.loadINPFile(inpFile));
            // Delegated only after every placeholder is replaced, so the base action receives a
            // complete script.
            return super.executeAction(tiaClientConfig, tiaCliExecutor);

        } catch (IOException | ZipException e) {
            // Both unzip and file-system failures surface as one PlcClientExecutionException.
            throw new PlcClientExecutionException("Problem with unzipping baseline, " + e.getMessage());
        }

    }

    private String unzipBaseline(TiaClientConfig tiaClientConfig) throws IOException, ZipException {

        String baselineVersion = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.BASELINE_VERSION);

        // Two getParent calls climb from the output directory, e.g. C:\proj\Output\TIA gives
        // C:\proj; a path with fewer levels yields null and a NullPointerException.
        Path baseProjectPath = Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY))
                                    .getParent()
                                    .getParent();
        Path baselinePath = Paths.get(baseProjectPath.toAbsolutePath().toString(), "Baseline");

        Optional<Path> zipBaseline;
        // Files.list throws IOException when the Baseline folder is absent; try-with-resources
        // closes the directory stream.
        try (Stream<Path> baselineFiles = Files.list(baselinePath)) {
            // Matching is by prefix, so version "1.2" also accepts "ucpc-plc-tia-1.2.3.zip", and
            // findAny picks any one match when several exist.
            zipBaseline = baselineFiles
                                          .filter(p -> p.getFileName()
                                                        .toString()
                                                        .startsWith("ucpc-plc-tia-" + baselineVersion)
                                                  && p.getFileName().toString().endsWith(".zip"))
                                          .findAny();
        }
        if (zipBaseline.isPresent()) {
            return unzipBaseline(zipBaseline.get());
        }
        // Reached when no file matches; executeAction wraps this IOException.
        throw new IOException("ZIP baseline 'ucpc-plc-tia-*' not found in '" + baselinePath.toAbsolutePath().toString() + "'");

    }

    private String unzipBaseline(Path path) throws IOException, ZipException {

        ZipFile zipFile = new ZipFile(path.toFile());
        // Each call creates a new uniquely named directory under java.io.tmpdir.
        Path destination = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "unzippedBaseline");
        String destPath = destination.toAbsolutePath().toString();
        zipFile.extractAll(destPath);
        // Dropping the last four characters removes ".zip", e.g. "ucpc-plc-tia-1.2.zip" gives the
        // folder "ucpc-plc-tia-1.2" inside the destination.
        String zipName = path.getFileName().toString();
        // the archive is expected to contain a folder named like the zip file without ".zip"
        return Paths.get(destPath, zipName.substring(0, zipName.length() - 4)).toAbsolutePath().toString();

    }

}
