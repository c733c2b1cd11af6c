/*
 * Collects, per plugin run, what the TIA project generation needs from the plugin configuration.
 * loadPluginParameters lets the base class load its parameters and then fills the fields in a
 * fixed order. It reads the user source list, decides for each injected BaseTiaAction whether it
 * runs, builds the placeholder-to-value variable table and takes the project name from the output
 * folder. Each action's decision combines its plugin parameters with commands from
 * CommandsService. Path values are made absolute and lose one trailing separator. The getters
 * return null until loadPluginParameters has run.
 */
package research.ch.cern.unicos.plugins.tiapg.model;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import org.springframework.beans.factory.annotation.Autowired;

import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.PluginConfig;
import research.ch.cern.unicos.plugins.tiapg.client.OpennessScriptManager;
import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesConfiguration;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.resources.ResourcesPackageConfig;
import research.ch.cern.unicos.resourcespackage.Baseline;
import research.ch.cern.unicos.userreport.UABLogger;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.FileUtils;

@Named
public class TiaProjectGeneratorConfig extends PluginConfig {

	/**
	 * Supplies the scripter log and script paths for the variable table; being field-injected, it
	 * is used only from loadPluginParameters, after construction.
	 */
	@Autowired
	private OpennessScriptManager opennessScriptManager;

	/** Base actions. */
	@Autowired
	private List<BaseTiaAction> tiaBaseActions;

	/** Class which helps finding compilation files. */
	private final CompilationFilesFinder compilationFilesFinder;
	
	/** Name of project. */
	private String projectName;

	/** List of compilation files. */
	private List<String> compilationFiles;

	/** Map of boolean which set if action should be compile. */
	private CompilerActionsConfiguration compilerActionsConfiguration;

	/**
	 * Built by loadEnvironmentalVariables; stays null until loadPluginParameters runs.
	 */
	private EnvironmentalVariablesConfiguration environmentalVariablesConfiguration;


	/** Class which helps to load commands for openness executable. */
    private final CommandsService commandsService;
    
	/** Logger for the user report. */
    private final UABLogger uabLogger = UABLogger.getLogger();

	/**
	 * Both collaborators come by constructor injection, while opennessScriptManager and
	 * tiaBaseActions are filled by field injection after the object exists.
	 */
	@Inject
    public TiaProjectGeneratorConfig(CompilationFilesFinder compilationFilesFinder, CommandsService commandsService) {
		this.compilationFilesFinder = compilationFilesFinder;
        this.commandsService = commandsService;

	}

	/**
	 * Initializes global variables using plugins parameters
	 */
	@Override
	public void loadPluginParameters(final AGenerationPlugin plugin) throws GenerationException {

		// The base class loads its own parameters before any field below is filled.
		super.loadPluginParameters(plugin);

        // The key is prefixed with the plugin id, so an id P gives
        // "P:CompilationFiles:UserSources".
        compilationFiles = compilationFilesFinder.getCompilationFiles(plugin.getXMLConfig(),
                plugin.getId() + ":CompilationFiles:UserSources");
        // Decides each action's on/off flag; CompilerActionsConfiguration later counts the true
        // flags as steps.
        compilerActionsConfiguration = loadCliActions(plugin);
        // Must follow the compilationFiles assignment, because the variable table joins that list.
        environmentalVariablesConfiguration = loadEnvironmentalVariables(plugin);
        // Uses the last element of the output folder parameter, e.g. "/work/out/Proj1" gives
        // "Proj1"; this differs from the TiaParameters:ProjectName value stored as PROJECT_NAME.
        projectName = Paths.get(plugin.getPluginParameter("OutputParameters:OutputFolder")).getFileName().toString();
	}

    private EnvironmentalVariablesConfiguration loadEnvironmentalVariables(AGenerationPlugin plugin)
                    throws GenerationException {
        // Each entry is keyed by the placeholder of an EnvironmentalVariablesType and holds the
        // value for it.
        EnvironmentalVariablesConfiguration environmentalVariablesConfiguration =
                        new EnvironmentalVariablesConfiguration();

        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.USER_BASE_PROJECT_PATH.getPlaceholder(),
                        getPathWithoutTrailingSlash(Paths.get(plugin
                                        .getPluginConfigPath("TiaParameters:UserBaseProjectPath"))));
        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY.getPlaceholder(),
                        getProjectDirectory(plugin));
        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.PROJECT_NAME.getPlaceholder(),
                        getProjectName(plugin));
        // The extension comes from a TIA project file already in the project directory, so it is
        // empty when no such file exists yet.
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.PROJECT_EXTENSION.getPlaceholder(),
                        getProjectExtension(getProjectDirectory(plugin)));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.SCRIPTER_LOG_FILE_NAME.getPlaceholder(),
                        opennessScriptManager.getLogPath());
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.SCRIPTER_SCRIPT_FILE_NAME.getPlaceholder(),
                        opennessScriptManager.getScriptPath());
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.USER_SOURCES_FOLDER.getPlaceholder(), getPathWithoutTrailingSlash(
                                        Paths.get(plugin.getPluginConfigPath(
                                                        "SourceFileParameters:UserSourcesFolderPath"))));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_DIRECTORY.getPlaceholder(), getPathWithoutTrailingSlash(Paths
                                        .get(plugin.getPluginConfigPath("OutputParameters:OutputFolder"))));
        // Only the first TIA PLC declaration is read; at least one must be declared, or get(0)
        // throws.
        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.PLC_NAME.getPlaceholder(),
                        plugin.getXMLConfig().getTiaPLCDeclarations().get(0).getPLCName().getValue());
        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.PLC_TYPE.getPlaceholder(),
                        getPlcType(plugin));
        // The debug level is fixed here rather than read from configuration.
        environmentalVariablesConfiguration.setVariable(EnvironmentalVariablesType.DEBUG_LEVEL.getPlaceholder(), "4");

        // This value and the next four come from another plugin's technical parameters;
        // getParameter builds keys such as "TIAInstanceGenerator:OutputParameters:OutputFolder".
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.TIA_INSTANCE_OUTPUT.getPlaceholder(),
                        getTiaInstancePathParameter(plugin, "OutputParameters:OutputFolder"));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_BASELINE.getPlaceholder(),
                        getTiaInstanceParameter(plugin,
                                        "OutputParameters:OutputFileNameCompilationBaseline"));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_FILE_NAME_SIMPLE_DB.getPlaceholder(), getTiaInstanceParameter(
                                        plugin, "OutputParameters:OutputFileNameSimpleDBs"));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART2.getPlaceholder(),
                        getTiaInstanceParameter(plugin,
                                        "OutputParameters:OutputFileNameCompilationInstancesPart2"));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_INSTANCES_PART1.getPlaceholder(),
                        getTiaInstanceParameter(plugin,
                                        "OutputParameters:OutputFileNameCompilationInstancesPart1"));

        // The logic generator's output folder is resolved the same way, under the
        // "TIALogicGenerator" prefix.
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.TIA_LOGIC_OUTPUT.getPlaceholder(),
                        getTiaLogicPathParameter(plugin, "OutputParameters:OutputFolder"));
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.OUTPUT_FILE_NAME_COMPILATION_LOGIC.getPlaceholder(),
                        getTiaLogicParameter(plugin, "OutputParameters:OutputFileName_Compilation_Logic"));

        // Sources are joined with ";", e.g. [a.scl, b.scl] gives "a.scl;b.scl", and an empty list
        // gives an empty string.
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.USER_SOURCES_LIST.getPlaceholder(),
                        compilationFiles.stream().collect(Collectors.joining(";")));
        // Empty when the plugin has no resources configuration or that configuration lists no
        // "ucpc-plc-tia" baseline.
        environmentalVariablesConfiguration.setVariable(
                        EnvironmentalVariablesType.BASELINE_VERSION.getPlaceholder(), getBaselineVersion(plugin));
        return environmentalVariablesConfiguration;
	}

	/**
	 * Resolves a relative path against the working directory before stripping, so path variables
	 * hold absolute locations.
	 */
	private String getPathWithoutTrailingSlash(Path path) {
		String location = path.toAbsolutePath().toString();

		return getPathWithoutTrailingSlash(location);
	}

	/**
	 * Removes at most one trailing backslash or slash, e.g. "C:\out\" becomes "C:\out"; a location
	 * without one is returned unchanged.
	 */
	private String getPathWithoutTrailingSlash(String location) {
		if (location.endsWith("\\") || location.endsWith("/")) {
			location = location.substring(0, location.length() - 1);
		}

		return location;
	}

	String getProjectName(AGenerationPlugin plugin) {
		return plugin.getPluginParameter("TiaParameters:ProjectName");
	}

	/**
	 * Joins the absolute output folder with the project name, e.g. output folder "C:\out" and name
	 * "Proj" give "C:\out\Proj".
	 */
	private String getProjectDirectory(AGenerationPlugin plugin) {

		String tiaProjectName = getProjectName(plugin);
		String projectDirPath = Paths.get(plugin.getPluginConfigPath("OutputParameters:OutputFolder"))
				.toAbsolutePath().toString();

		return getPathWithoutTrailingSlash(Paths.get(projectDirPath, tiaProjectName));
	}

	/**
	 * Returns the extension of the first ap15 or ap15_1 file the directory listing yields, or an
	 * empty string when the directory does not exist, holds no such file or cannot be listed.
	 */
	private String getProjectExtension(String baseDirectoryPath) {
	    Optional<File> projectFile = null;
	    
		if (Files.exists(Paths.get(baseDirectoryPath))) {

			try (Stream<Path> baseFiles = Files.list(Paths.get(baseDirectoryPath))) {
				// isTIAProjectFile lower-cases the extension first, so "P.AP15" matches as well.
				projectFile = baseFiles.map(Path::toFile)
						.filter(file -> ActionsUtils.isTIAProjectFile(file)).findFirst();

				if (!projectFile.isPresent()) {
					return "";
				}

                return FileUtils.getFileExtension(projectFile.get());

			} catch (IOException e) {
                // A listing failure is reported only as a warning and falls through to the empty
                // result.
                uabLogger.warning(
						"Cannot determine TIA project file version in " + baseDirectoryPath + ". Details: " + e);
			}
		}

		return "";
	}

	private String getPlcType(AGenerationPlugin plugin) throws GenerationException {

        // Drops the first three characters of the declared PLC type, so the value must have at
        // least three; e.g. "abc1500" yields "1500".
        String value =
                        plugin.getXMLConfig().getTiaPLCDeclarations().get(0).getPLCType().getValue()
                                        .substring(3);

        // 300 and 400 series share one type number
        if ("300".equals(value) || "400".equals(value)) {
            value = "300400";
        }

        return value;
    }

    private String getTiaInstancePathParameter(AGenerationPlugin plugin, String path) throws GenerationException {

        // AbsolutePathBuilder turns the configured value into an absolute path string before the
        // trailing separator is removed.
        return getPathWithoutTrailingSlash(AbsolutePathBuilder
                        .getAbsolutePath(getParameter("TIAInstanceGenerator", plugin, path)));
    }

    private String getTiaLogicPathParameter(AGenerationPlugin plugin, String path) throws GenerationException {

        return getPathWithoutTrailingSlash(
                        AbsolutePathBuilder.getAbsolutePath(getTiaLogicParameter(plugin, path)));
    }

    private String getTiaInstanceParameter(AGenerationPlugin plugin, String path) throws GenerationException {

        return getParameter("TIAInstanceGenerator", plugin, path);
    }

    private String getTiaLogicParameter(AGenerationPlugin plugin, String path) throws GenerationException {

        return getParameter("TIALogicGenerator", plugin, path);
    }

    /**
     * Joins the plugin id and the path with a colon, e.g. "TIALogicGenerator" and
     * "OutputParameters:OutputFolder" give "TIALogicGenerator:OutputParameters:OutputFolder".
     */
    private String getParameter(String pluginId, AGenerationPlugin plugin, String path) throws GenerationException {

        return plugin.getXMLConfig().getTechnicalParameter(pluginId + ":" + path);
    }
    
    /**
     * Passes the action its own plugin parameters and any configured commands; the result of
     * configureAction becomes the action's flag.
     */
    private boolean isActionToExecute(AGenerationPlugin plugin, BaseTiaAction baseTiaAction) {

        // Maps each property path the action declares to this plugin's value for it;
        // Collectors.toMap throws if a path repeats or a value is null.
        Map<String, String> actionParameters = baseTiaAction.getPropertyPaths().stream()
                .collect(Collectors.toMap(path -> path, plugin::getPluginParameter));

        // An action with no configured commands gets an empty list instead of null.
        List<String> commands = commandsService.getCommandsForType(baseTiaAction).orElse(Collections.emptyList());

        return baseTiaAction.configureAction(actionParameters, commands);
    }

    /**
     * Loads current state of compilation actions parameters and projects.
     */
    private CompilerActionsConfiguration loadCliActions(AGenerationPlugin plugin) {

		// Keys are the action instances themselves; the merge function throws only when two
		// actions are equal keys, and the result is a HashMap.
		Map<BaseTiaAction, Boolean> configuration = tiaBaseActions.stream().collect(Collectors.toMap(Function.identity(),
				type -> isActionToExecute(plugin, type), (l, r) -> {
					throw new IllegalArgumentException("Duplicate keys " + l + "and " + r + ".");
				}, () -> new HashMap<>()));

		return new CompilerActionsConfiguration(configuration);
	}

	private String getBaselineVersion(AGenerationPlugin plugin) {

		return plugin.getResourcesConfig().map(this::getPlcTiaVersion).orElse("");
	}

	private String getPlcTiaVersion(ResourcesPackageConfig config) {

		// Takes the version of the first baseline named exactly "ucpc-plc-tia" and ignores all
		// others.
		return config.getBaselines().stream().filter(baseline -> baseline.getName().equals("ucpc-plc-tia"))
				.findFirst().map(Baseline::getVersion).orElse("");
	}

    /**
     * Null until loadPluginParameters has run; the project name, compilation files and actions
     * configuration getters behave the same way.
     */
    public EnvironmentalVariablesConfiguration getEnvironmentalVariables() {
        return environmentalVariablesConfiguration;
    }

    public String getProjectName() {
        return projectName;
    }

    public CompilationFilesFinder getCompilationFilesFinder() {
        return compilationFilesFinder;
    }

    public List<String> getCompilationFiles() {
        return compilationFiles;
    }

    public CompilerActionsConfiguration getCompilerActionsConfiguration() {
        return compilerActionsConfiguration;
    }

}
