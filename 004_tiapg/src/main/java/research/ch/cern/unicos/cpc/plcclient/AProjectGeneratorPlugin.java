package research.ch.cern.unicos.cpc.plcclient;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.cpc.plcclient.actions.PlcClientAction;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;
import research.ch.cern.unicos.plugins.interfaces.AGenerationPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.ICodeGenerationPluginConfig;

/**
 * Base of the plugins that generate a PLC project through a PLC client. The generation progress
 * advances by one step each time the client reports an action done.
 */
public abstract class AProjectGeneratorPlugin extends AGenerationPlugin {

  /** The number of steps of the generation. */
  protected long numGenerationSteps;

  private double generationPercentageStep;
  private double generationProgress;
  private final Set<String> finishedActions = new HashSet<>();
  private final Consumer<PlcClientAction> progressListener = this::actionFinished;

  /**
   * Builds the plugin's Spring context from the classpath file.
   *
   * @return the plugin bean of the context
   */
  protected static <T> T loadSpringAppContext(Class<T> pluginClass, String appContext) {
    return new ClassPathXmlApplicationContext(appContext).getBean(pluginClass);
  }

  protected abstract void generate() throws Exception;

  protected abstract IPlcClient getPlcClient();

  protected abstract IPlcClientConfig getPlcClientConfig();

  protected abstract ICodeGenerationPluginConfig getPluginConfig();

  /**
   * Runs the generation; the host's call.
   */
  public void runGeneration() throws Exception {
    generate();
  }

  /**
   * Loads the plugin settings from the application configuration and restarts the progress.
   */
  protected void initializePlugin() throws GenerationException {
    numGenerationSteps = 0;
    generationProgress = 0;
    finishedActions.clear();
    getPluginConfig().loadPluginParameters(this);
    getPlcClient().addListener(progressListener);
  }

  protected void calculateGenerationPercentageStep() {
    generationPercentageStep = numGenerationSteps == 0 ? 100 : 100.0 / numGenerationSteps;
  }

  private void actionFinished(PlcClientAction action) {
    if (finishedActions.add(action.getName())) {
      generationProgress = Math.min(100, generationProgress + generationPercentageStep);
      uabLogger.info(getId() + ": " + action.getName() + " done, " + Math.round(generationProgress) + "%");
    }
  }
}
