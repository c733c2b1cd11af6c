package research.ch.cern.unicos.plugins.tiapg.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;

import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.ClassPathResourcesCopier;
import research.ch.cern.unicos.utilities.PathMatchingResourceLoader;
import research.ch.cern.unicos.utilities.UabRegistryManager;

/**
 * Manages Openness scripts.
 */
@Service
public final class OpennessScriptManager {
    private static final Logger LOGGER = Logger.getLogger(OpennessScriptManager.class.getName());
    private static final UABLogger UAB_LOGGER = UABLogger.getLogger();

    /**
     * The classpath*: prefix matches this folder in every classpath root, but only the first match
     * is copied.
     */
    private static final String TIA_TOOLS_LOCATION = "classpath*:tia/project-creator/TIACli/";
    private static final String COMMANDS_PROPERTIES = "commands.properties";
    private static final String SCRIPT_NAME = "script.opns";
    private static final String SCRIPT_TEMPLATE_NAME = "scriptTemplate.opns";
    private static final String LOG_NAME = "ScripterLog.txt";


    private final String scriptRootDirectory;
    private final Path scriptPath;
    private final Path logPath;
    private final Path scriptTemplatePath;


    /**
     * Creates a OpennessScriptManager object.
     */
    public OpennessScriptManager() {
        // The directory is resolved first because copying and the paths below depend on it. On
        // failure it is the empty string, so the files resolve against the working directory.
        scriptRootDirectory = getScriptDirectory();

        // The bundled tool files, including the template, must be in place before the template is
        // copied below.
        setupOpennessResources();

        scriptPath = Paths.get(scriptRootDirectory, SCRIPT_NAME);
        logPath = Paths.get(scriptRootDirectory, LOG_NAME);
        scriptTemplatePath = Paths.get(scriptRootDirectory, SCRIPT_TEMPLATE_NAME);

        // Each new manager starts from a fresh copy of the template.
        createScriptFromTemplate();
    }

    /**
     * Creates the script.opns file from script template file
     */
    public void createScriptFromTemplate() {
        try {
            // REPLACE_EXISTING overwrites any substitutions made through findAndReplace, so
            // calling this resets the script. A failure is only logged, which leaves the previous
            // script or none.
            Files.copy(scriptTemplatePath, scriptPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            UAB_LOGGER.severe("Failed to create " + scriptPath
                    + " file. UAB should be started with administrator privileges. Exception details: " + e);
        }
    }

    private void setupOpennessResources() {
        try {
            Resource[] resources = PathMatchingResourceLoader.loadResources(TIA_TOOLS_LOCATION);

            // If there are no bundled resources, nothing is copied and any existing user files
            // stay as they are.
            if (resources == null || resources.length == 0) {
                UAB_LOGGER.severe("Classpath resource not found: " + TIA_TOOLS_LOCATION);
                return;
            }

            // The copy happens when commands.properties is absent, or when its VERSION differs
            // from the bundled one. Because of short-circuit evaluation, the version check only
            // runs when the file exists, so its FileInputStream never sees a missing file.
            if (!Paths.get(scriptRootDirectory, COMMANDS_PROPERTIES).toFile().exists()
                    || isRequiredToUpdateResources()) {
                ClassPathResourcesCopier.copyResources(resources[0].getURI(), this.getScriptDirectory());
            }
        } catch (IOException e) {
            String message = "Exception executing the TIAClient : " + e.getMessage();
            UAB_LOGGER.severe(message);
            LOGGER.log(Level.SEVERE, message, e);
        }
    }

    /**
     * Returns true when no bundled commands.properties is found. Returns false when the bundled
     * file has no VERSION. The comparison ignores case, and a user file without VERSION (null)
     * counts as different.
     */
    private boolean isRequiredToUpdateResources() throws IOException {
        Optional<Resource> resource = PathMatchingResourceLoader.loadFirstMatchingResourceIfExist(TIA_TOOLS_LOCATION + COMMANDS_PROPERTIES);

        if (resource.isPresent()) {
            String classpathResourcesVersion;
            String userResourcesVersion;

            try (InputStream inputStream = resource.get().getInputStream()) {
                classpathResourcesVersion = getPropertiesVersion(inputStream);
            }

            try (InputStream inputStream = new FileInputStream(Paths.get(scriptRootDirectory, COMMANDS_PROPERTIES).toFile())) {
                userResourcesVersion = getPropertiesVersion(inputStream);
            }

            return classpathResourcesVersion != null && !classpathResourcesVersion.equalsIgnoreCase(userResourcesVersion);
        }

        return true;
    }

    /**
     * Returns null when the stream cannot be read or has no VERSION key. A load error is only
     * logged at INFO.
     */
    private String getPropertiesVersion(InputStream inputStream) {
        Properties properties = new Properties();

        try {
            properties.load(inputStream);
        } catch (IOException e) {
            LOGGER.log(Level.INFO, "Unable to load properties: ", e);
        }

        return properties.getProperty("VERSION");
    }

    /**
     * Creates the directory where the scripts will be saved if it doesn't exist.
     */
    private String getScriptDirectory() {
        // Resolves to <repository location>/Tools/TIACli and creates it if needed. Returns ""
        // after logging when the registry lookup or directory creation fails.
        String registryLocation;
        try {
            registryLocation = UabRegistryManager.getInstance().getRepositoryLocation();
        } catch (UabRegistryManager.CouldNotGetRegistryManagerException e) {
            UAB_LOGGER.severe("Openness script directory setup failed. 'registryLocation' property must be configured correctly.");
            LOGGER.log(Level.SEVERE, "Openness script directory setup failed. 'registryLocation' property must be configured correctly: ", e);
            return "";
        }

        Path scriptDirectory = Paths.get(registryLocation, "Tools", "TIACli");
        try {
            Files.createDirectories(scriptDirectory);
        } catch (IOException e) {
            UAB_LOGGER.severe("Openness script directory setup failed. Unable to create required folder structure.");
            LOGGER.log(Level.SEVERE, "Openness script directory setup failed. Unable to create required folder structure: ", e);
            return "";
        }

        return scriptDirectory.toString();
    }

    /**
     * Gets the absolute path of the openness script.
     *
     * @return A String representing the absolute path of the openness script.
     */
    public String getScriptPath() {
        return scriptPath.toString();
    }

    /**
     * Gets the absolute path of the log file created by each openness script.
     * Note that this file may not exist at the time of calling this method, but it is the expected path that the script will output the log to.
     *
     * @return A String representing the absolute path of the openness script log output.
     */
    public String getLogPath() {
        return logPath.toString();
    }

    /**
     * Finds and replaces the target substring with replacement string in the openness script.
     *
     * @param target      the substring to be replaced.
     * @param replacement the string from which the target substring will be replaced.
     */
    public void findAndReplace(String target, String replacement) {
        // Edits go to the working copy, never to the template.
        ActionsUtils.findAndReplaceInFile(scriptPath, target, replacement);
    }
}
