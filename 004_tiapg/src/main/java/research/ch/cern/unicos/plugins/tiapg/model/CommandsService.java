/*
 * Looks up the openness-executable commands for an action by its name in a commands.properties
 * file under the UAB root, splitting the entry on semicolons, and returns an empty Optional when
 * no entry exists.
 */
package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.inject.Named;

import org.apache.commons.lang.StringUtils;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.userreport.UABLogger;

@Named
public class CommandsService {

    private final UABLogger uabLogger = UABLogger.getLogger();
    /**
     * Shared across calls: each call loads the file again into the same Properties, so keys from
     * earlier loads stay present.
     */
    private final Properties properties = new Properties();

    /**
     * Retrieve commands for openness executable from a configuration file if there are any.
     * 
     * @param baseTiaAction
     *            Action that will be executed.
     * @return An optional of a List of commands for openness executable.
     */
    public Optional<List<String>> getCommandsForType(BaseTiaAction baseTiaAction) {

        String registryLocation = System.getProperty("registryLocation");

        if (StringUtils.isNotEmpty(registryLocation)) {
            
            // The UAB root is the absolute parent of the registryLocation path.
            String uabRoot = Paths.get(registryLocation).getParent().toAbsolutePath().toString();
            Path commandsPath = Paths.get(uabRoot, "repository", "Tools", "TIACli", "commands.properties");

            try (FileInputStream inputStream = new FileInputStream(commandsPath.toFile())) {
                properties.load(inputStream);
            } catch (IOException e) {
                // A missing or unreadable file is only logged, and the lookup falls back to
                // whatever was loaded before, if anything.
                uabLogger.info("Failed to load properties file with commands. Will use defaults. " + e.getMessage());
            }
        }

        // For example, an entry "a;b" gives the list [a, b].
        return Optional.ofNullable(properties.getProperty(baseTiaAction.getName()))
                .map(line -> Arrays.stream(line.split(";")).collect(Collectors.toList()));
    }
}
