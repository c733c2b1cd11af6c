/*
 * Drives TIA project generation by running the external TIACli tool through a TiaClient. generate
 * first initializes the base plugin, then loads the configured compiler actions and environment
 * variables into TiaClientConfig, then runs the client for the configured project name. The
 * client's exit value is only logged: a nonzero value does not fail generation. A
 * PlcClientExecutionException from the client does fail it, as a GenerationException.
 */
package research.ch.cern.unicos.plugins.tiapg;

import java.util.logging.Level;

import javax.inject.Inject;
import javax.inject.Named;

import research.ch.cern.unicos.cpc.plcclient.AProjectGeneratorPlugin;
import research.ch.cern.unicos.cpc.plcclient.PlcClientExecutionException;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClient;
import research.ch.cern.unicos.cpc.plcclient.model.IPlcClientConfig;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.model.ICodeGenerationPluginConfig;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClient;
import research.ch.cern.unicos.plugins.tiapg.client.TiaClientConfig;
import research.ch.cern.unicos.plugins.tiapg.model.TiaProjectGeneratorConfig;

/**
 * Plugin to extract from UAB and generate a TIA project.
 */
@Named
public class TiaProjectGenerator extends AProjectGeneratorPlugin {
    public static final String PLUGIN_ID = "TiaProjectGenerator";
    private static final String APP_CONTEXT = "spring/tia-project-generator.xml";
    /**
     * Cached instance, filled on the first getPluginManager call from the Spring context file in
     * APP_CONTEXT.
     */
    private static TiaProjectGenerator plugin;

    private final TiaClient tiaClient;
    private final TiaClientConfig tiaClientConfig;
    private final TiaProjectGeneratorConfig tiaProjectGeneratorConfig;

    @Inject
    public TiaProjectGenerator(TiaClient tiaClient, TiaClientConfig tiaClientConfig,
            TiaProjectGeneratorConfig tiaProjectGeneratorConfig) {
        this.tiaClient = tiaClient;
        this.tiaClientConfig = tiaClientConfig;

        this.tiaProjectGeneratorConfig = tiaProjectGeneratorConfig;
    }

    /**
     * Builds the instance from APP_CONTEXT only while the cache is null; every later call returns
     * the same object.
     */
    public static TiaProjectGenerator getPluginManager() {
        if (plugin == null) {
            plugin = loadSpringAppContext(TiaProjectGenerator.class, APP_CONTEXT);
        }
        return plugin;
    }

    @Override
    protected void generate() throws Exception {
        // Runs before setClientParameters, so the base plugin is initialized before the step count
        // and percentage step are changed.
        super.initializePlugin();
        this.setClientParameters();
        try {
            // Gets 0 when every executed action succeeded, otherwise the first nonzero result
            // reported by the client.
            int exitValue = this.tiaClient.run(this.tiaProjectGeneratorConfig.getProjectName());
            this.checkGenerationInterrupted();
            this.logClientExitStatus(exitValue, "TIACli");
        } catch (PlcClientExecutionException e) {
            String message = "Exception executing the TIACli tool: " + e.getMessage();
            uabLogger.log(Level.SEVERE, message, e);
            throw new GenerationException(message);
        }
    }

    private void setClientParameters() {
        // The compiler step count must be added before calculateGenerationPercentageStep runs
        // below, so the percentage per step accounts for these steps.
        this.numGenerationSteps += this.tiaProjectGeneratorConfig.getCompilerActionsConfiguration().getStepCount();
        this.tiaClientConfig.loadActions(this.tiaProjectGeneratorConfig.getCompilerActionsConfiguration());
        this.tiaClientConfig.loadEnvironmentalVariables(this.tiaProjectGeneratorConfig.getEnvironmentalVariables());
        super.calculateGenerationPercentageStep();
    }

    @Override
    protected IPlcClient getPlcClient() {
        return this.tiaClient;
    }

    @Override
    protected IPlcClientConfig getPlcClientConfig() {
        return this.tiaClientConfig;
    }

    @Override
    protected ICodeGenerationPluginConfig getPluginConfig() {
        return this.tiaProjectGeneratorConfig;
    }

    @Override
    public String getId() {
        return PLUGIN_ID;
    }

    /**
     * Exit 0 is logged at FINE. Any other value, including the -1 the client returns when output
     * reports failure, is logged as SEVERE without throwing.
     */
    protected void logClientExitStatus(int exitStatus, String label) {
        if (exitStatus == 0) {
            uabLogger.log(Level.FINE, "The " + label + " application finished successfully.");
        } else {
            uabLogger.log(Level.SEVERE, "The " + label + " application finished with errors.");
        }
    }
}
