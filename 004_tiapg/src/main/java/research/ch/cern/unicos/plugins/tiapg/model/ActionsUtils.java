package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.userreport.UABLogger;

/**
 * Helper class to retrieve data for actions
 */
public final class ActionsUtils {

	private static final Logger LOGGER = Logger.getLogger(ActionsUtils.class.getName());

	private ActionsUtils() {
	}

	/**
	 * Creates the given directory inside the configured output directory if it does not exist.
	 * 
	 * @param tiaClientConfig
	 *            Class with configured environment variables.
	 * @param directoryName
	 *            Name of the directory to create.
	 * @throws PlcClientExecutionException
	 */
    public static void createOutputDirectoryIfMissing(TiaClientConfig tiaClientConfig, String directoryName)
            throws PlcClientExecutionException {

        String outputDirectory = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.OUTPUT_DIRECTORY);

        try {
            // Also creates missing parent directories, and does nothing if the directory already
            // exists.
            Files.createDirectories(Paths.get(outputDirectory, directoryName));
        } catch (IOException e) {
            throw new PlcClientExecutionException(
                            "Error when creating '" + directoryName + "' output directory. " + e.getMessage(), e);
        }
    }

	/**
	 * Lists the files of the provided directory in openness format.
	 * 
	 * @param directoryPath
	 *            Path of directory.
	 * @param fileRegexFilter
	 *            Regex which represents the form of accepted files in directory.
	 * @return Space separated, quoted file names in openness format.
	 */
    public static String getFileListInOpennessFormat(String directoryPath, String fileRegexFilter) {
        try (Stream<Path> files = Files.list(Paths.get(directoryPath))) {
            // The regex must match the whole lowercased path, not just the file name. Each name is
            // quoted and the names are joined by one space, e.g. "a.scl" "b.scl". An empty
            // directory gives "".
            return String.join(" ", files
                            .filter(f -> f.toString().toLowerCase().matches(fileRegexFilter))
                            .map(f -> "\"" + f.getFileName().toString() + "\"").collect(Collectors.toList()));
        } catch (IOException e) {
            String message = "Failed to read files from " + directoryPath + ". Exception details: ";
            UABLogger.getLogger().warning(message + e);
            LOGGER.log(Level.SEVERE, message, e);
            // A read failure returns the same empty string as an empty directory.
            return "";
        }
    }

	/**
	 * Creates instance for each UDT in INP file.
	 * 
	 * @param inpFilePath
	 *            INP file path.
	 * @return Instance in openness format.
	 */
    public static String loadINPFile(String inpFilePath) {
        try (Stream<String> lines = Files.lines(Paths.get(inpFilePath))) {
            // Blank lines are skipped. Each remaining line becomes a select/blockgen pair, e.g.
            // lines A and B give "select ExternalSources A", "blockgen ExternalSources", "select
            // ExternalSources B", "blockgen ExternalSources". The parts are separated by CRLF plus
            // four spaces, with no trailing separator.
            return lines.filter(f -> !f.trim().isEmpty())
									 .map(f -> "select ExternalSources " + f + "\r\n    blockgen ExternalSources")
									 .collect(Collectors.joining("\r\n    "));
        } catch (IOException e) {
            String message = "Failed to read file " + inpFilePath + ". Exception details: ";
            UABLogger.getLogger().severe(message + e);
            LOGGER.log(Level.SEVERE, message, e);
            return "";
        }
    }

	/**
	 * Change all occurrences in files with given pattern with replacement string.
	 * 
	 * @param filePath
	 *            Path to file to process.
	 * @param target
	 *            Testing pattern.
	 * @param replacement
	 *            String which will be replace target.
	 */
	public static void findAndReplaceInFile(Path filePath, String target, String replacement) {

		try {
			// Read the content and change
			String template = FileUtils.readFileToString(filePath.toFile());
            // Target is a regex, while the replacement is quoted so "$" and "\" stay literal. The
            // whole file is rewritten using the platform default charset.
            FileUtils.write(filePath.toFile(), template.replaceAll(target, Matcher.quoteReplacement(replacement)));
		} catch (IOException e) {
            // The failure is only logged, and the caller is not told.
            String message = "Failed to modify " + filePath
							+ " file. UAB should be started with administrator privileges. Exception details: ";
            UABLogger.getLogger().severe(message + e);
            LOGGER.log(Level.SEVERE, message, e);
		}
	}

	/**
	 * Finds string with given regex pattern in file.
	 * 
	 * @param filePath
	 *            Path to file to process.
	 * @param regex
	 *            Testing pattern.
	 * @param groupNumber
	 * 			  Number of group
	 * @return Matched group, or an empty string if nothing matched or the file could not be read.
	 */
    public static String findInFile(Path filePath, String regex, int groupNumber) {

        try {
            Pattern pattern = Pattern.compile(regex);

            String fileContent = FileUtils.readFileToString(filePath.toFile());
            Matcher matcher = pattern.matcher(fileContent);

            // Only the first match is used. The group number must exist in the regex, and an
            // unmatched optional group yields null.
            if (matcher.find()) {
                return matcher.group(groupNumber);
            } else {
                UABLogger.getLogger().warning("Could not match " + regex + " in file " + filePath);
                return "";
            }
        } catch (IOException e) {
            String message = "Failed to search in " + filePath + " file. Exception details: ";
            UABLogger.getLogger().severe(message + e);
            LOGGER.log(Level.SEVERE, message, e);
            return "";
        }
    }

	/**
	 * Checks if file is a latest TIA project version file.
	 * 
	 * @param file
	 *            File to check.
	 * @return If file is a latest TIA project version file.
	 */
	public static boolean isTIAProjectFile(File file) {
		final String ext = FilenameUtils.getExtension(file.getName()).toLowerCase();

		// The extension is lowercased, so "AP15" counts as well. Only these two extensions are
		// accepted.
		return "ap15".equals(ext) || "ap15_1".equals(ext);
	}

	/**
	 * Gets full path to project file.
	 * 
	 * @param tiaClientConfig
	 *            Class with configured environment variables.
	 * @return Full path to project file.
	 */
	public static String getProjectPath(TiaClientConfig tiaClientConfig) {
		// Joined with a backslash and wrapped in quotes, e.g. directory C:\out\P, name P and
		// extension ap15_1 give "C:\out\P\P.ap15_1". An empty extension leaves a trailing dot.
		return "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY) + "\\"
				+ tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME) + "."
				+ tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_EXTENSION) + "\"";
	}

	/**
	 * Gets plc name.
	 * 
	 * @param tiaClientConfig
	 *            Class with configured environment variables.
	 * @return Plc name.
	 */
	public static String getPlcName(TiaClientConfig tiaClientConfig) {
		// Wrapped in double quotes, like the other values in openness format.
		return "\"" + tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PLC_NAME) + "\"";
	}
}
