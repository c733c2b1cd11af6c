package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Named;

import org.apache.commons.io.FileUtils;

import research.ch.cern.unicos.cpc.interfaces.CheckedSupplier;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.client.env.EnvironmentalVariablesType;
import research.ch.cern.unicos.plugins.tiapg.model.ActionsUtils;

/**
 * Action for creating a working project given project and source file path
 */
@Named
public class CreateProjectAction extends BaseTiaAction {

  /**
   * The property name which will indicate if the user wants to use the existing project or create a new one.
   */
  private final String createProperty;

  /**
   * The property name which will indicate if the user wants to override an existing project.
   */
  private final String overrideProperty;

  /**
   * Constructor of the {@link CreateProjectAction} without parameters.
   */
  public CreateProjectAction() {
    // Both property paths go to the superclass as well, so both values reach configureAction.
    this("CompilerActions:ProjectAction", "TiaParameters:OverrideExistingProject");
  }

  /**
   * Constructor for an instance of {@link CreateProjectAction} with the specified parameters.
   *
   * @param createProperty
   *     the property path indicating whether the user wants to use an existing project or to create a new one
   * @param overrideProperty
   *     the property path indicating whether the user wants to override an existing project
   */
  private CreateProjectAction(final String createProperty, final String overrideProperty) {
    // Execution order 1 and no commands: executeAction copies the files itself and never calls the
    // executor.
    super(1, "CreateProject", Arrays.asList(createProperty, overrideProperty), Collections.emptyList());
    this.createProperty = createProperty;
    this.overrideProperty = overrideProperty;
  }

  /**
   * Configuration of the create project action according to the user selection of the project action
   * and override existing project flag
   *
   * @param actionParameters
   *     mapping of the parameter names to their values
   * @param commands
   *     terminal commands, not used by this action
   * @return true if the user selected to create a new project, otherwise false
   */
  @Override
  public boolean configureAction(final Map<String, String> actionParameters, final List<String> commands) {
    // A missing or non-"true" override value gives false, so an existing project directory then
    // makes executeAction fail. This field is read by executeAction, so configureAction must run
    // first; otherwise override stays false.
    override = Boolean.parseBoolean(actionParameters.get(overrideProperty));
    // The match is case-insensitive, and null or any other value gives false. Unlike the base
    // method, the result does not depend on every parameter being "true".
    return "create".equalsIgnoreCase(actionParameters.get(createProperty));
  }

  /**
   * Override existing project value
   */
  private boolean override = false;

  /**
   * Executes the actual project creation action
   *
   * @return exit code of the execution
   */
  @Override
  public int executeAction(final TiaClientConfig tiaClientConfig,
      final CheckedSupplier<Integer, PlcClientExecutionException> tiaCliExecutor)
      throws PlcClientExecutionException {
    final Path basePath =
        Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.USER_BASE_PROJECT_PATH));
    final Path baseDirectoryPath = basePath.getParent();
    final Path projectDirectoryPath =
        Paths.get(tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_DIRECTORY));
    final String projectName = tiaClientConfig.getEnvironmentalVariable(EnvironmentalVariablesType.PROJECT_NAME);

    try {
      // Without override, an existing directory aborts the action before anything on disk is
      // changed.
      if (!override && Files.exists(projectDirectoryPath)) {
        throw new PlcClientExecutionException(
            "Project path '" + projectDirectoryPath + "' already exists and override option was not specified!");
      }

      // With override, only the directory's contents are removed; the directory itself is kept and
      // reused.
      if (Files.exists(projectDirectoryPath)) {
        FileUtils.cleanDirectory(projectDirectoryPath.toFile());
      }

      // Everything in the base project's directory except TIA project files is copied unchanged.
      // The project file is copied separately below so that it can be renamed.
      File[] filesToCopy;
      try (Stream<Path> baseFiles = Files.list(baseDirectoryPath)) {
        filesToCopy =
            baseFiles
                .map(Path::toFile)
                .filter(file -> !ActionsUtils.isTIAProjectFile(file))
                .collect(Collectors.toList())
                .toArray(new File[0]);
      }
      research.ch.cern.unicos.utilities.FileUtils.copyFilesToDirectory(filesToCopy, projectDirectoryPath.toFile());

      // Only the first TIA project file found is used, and Files.list gives no ordering guarantee.
      Optional<File> projectFile;
      try (Stream<Path> baseFiles = Files.list(baseDirectoryPath)) {
        projectFile =
            baseFiles
                .map(Path::toFile)
                .filter(ActionsUtils::isTIAProjectFile)
                .findFirst();
      }
      if (projectFile.isPresent()) {
        String extension = research.ch.cern.unicos.utilities.FileUtils.getFileExtension(projectFile.get());
        // The file is renamed to the project name with its original extension, for example
        // Base.ap17 with projectName Pump gives Pump.ap17. The target does not exist yet, because
        // the directory was emptied and project files were skipped above.
        Files.copy(
            Paths.get(projectFile.get().getAbsolutePath()),
            Paths.get(projectDirectoryPath.toString(), projectName + "." + extension));
        // PROJECT_EXTENSION is updated only when a project file was found; otherwise it keeps its
        // previous value.
        tiaClientConfig.setEnvironmentValue(EnvironmentalVariablesType.PROJECT_EXTENSION.getPlaceholder(), extension);
      }

      // Success is reported directly as exit code 0, without invoking the executor.
      return 0;
    } catch (final IOException e) {
      // An IOException from any step, including the cleaning, ends here. The directory may already
      // be partly emptied or filled.
      throw new PlcClientExecutionException(
          "Failed to copy base project '"
              + baseDirectoryPath
              + "' to specified project path '"
              + projectDirectoryPath
              + "', "
              + e.getMessage());
    }
  }
}
