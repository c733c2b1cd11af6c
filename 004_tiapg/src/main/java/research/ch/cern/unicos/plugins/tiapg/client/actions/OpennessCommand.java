package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @class OpennessCommand
 * @brief Command line arguments that are joined with spaces when built
 */
public class OpennessCommand {

    protected final List<String> command;

    public OpennessCommand(List<String> command) {
        // The list is copied because Arrays.asList is fixed-size, and the builder methods would
        // otherwise throw UnsupportedOperationException on add.
        this.command = new ArrayList<>(command);
    }

    /**
     * Arguments are joined with single spaces and no quoting, so an argument containing spaces
     * must carry its own quotes.
     */
    public final String build() {
        return command.stream().collect(Collectors.joining(" "));
    }

}
