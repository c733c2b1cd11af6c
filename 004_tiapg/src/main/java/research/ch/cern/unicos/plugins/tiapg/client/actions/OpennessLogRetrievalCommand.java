package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

/**
 * @class OpennessLogRetrievalCommand
 * @brief Command printing the content of the scripter log file
 */
public final class OpennessLogRetrievalCommand extends OpennessCommand {

    public OpennessLogRetrievalCommand() {
        // type prints the scripter log. The quotes keep a log path that contains spaces as one
        // argument.
        super(Arrays.asList("/C",
                            "type",
                            "\"%ScripterLogFile%\""));
    }

}
