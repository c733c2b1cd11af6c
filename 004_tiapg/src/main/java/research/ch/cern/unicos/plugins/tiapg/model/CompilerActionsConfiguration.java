package research.ch.cern.unicos.plugins.tiapg.model;

import java.util.Map;

import research.ch.cern.unicos.plugins.tiapg.client.actions.BaseTiaAction;

/**
 * Configuration for all actions to compile in TiaProjectGenerator.
 */
public class CompilerActionsConfiguration {

	/** Configuration of active actions. */
	private final Map<BaseTiaAction, Boolean> configuration;

    public CompilerActionsConfiguration(Map<BaseTiaAction, Boolean> configuration) {
        this.configuration = configuration;
    }

    /**
     * Gets number of steps to compile all active actions for TiaProj.
     * 
     * @return Number of steps to compile all active actions for TiaProj.
     */
    public long getStepCount() {
        // Counts only the enabled actions, e.g. three actions with two set to true gives 2.
        return configuration.entrySet().stream().filter(Map.Entry::getValue).count();
    }

    public Map<BaseTiaAction, Boolean> getConfiguration() {
        return configuration;
    }
    
    public boolean isActionToExecute(BaseTiaAction baseTiaAction) {
        // Unboxes the stored flag, so the action must be a key in the configuration.
        return getConfiguration().get(baseTiaAction);
    }

}
