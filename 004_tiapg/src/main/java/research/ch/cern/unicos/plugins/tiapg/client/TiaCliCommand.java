/*
 * Holds one command line as the list of its already-resolved, space-separated parts.
 */
package research.ch.cern.unicos.plugins.tiapg.client;

import java.util.List;

public class TiaCliCommand {

    private final List<String> parts;


    public TiaCliCommand(List<String> parts) {
        this.parts = parts;
    }

    public List<String> getParts() {
        return this.parts;
    }
}
