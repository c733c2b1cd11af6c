/*
 * Builds the argument list for an OpennessScripter.exe run: the constructor seeds fixed arguments,
 * and each option method appends one "name=true" flag and returns this, so calls chain. build()
 * joins everything with spaces, with the flags in the order they were called. Calling a method
 * twice appends its flag twice.
 */
package research.ch.cern.unicos.plugins.tiapg.client.actions;

import java.util.Arrays;

/**
 * @class OpennessExecutionCommand
 * @brief Command running OpennessScripter.exe, with options added through the builder methods
 */
public final class OpennessExecutionCommand extends OpennessCommand {

    public OpennessExecutionCommand() {
        // The %ScripterScriptFile% and %ScripterLogFile% markers are kept verbatim in the built
        // string.
        super(Arrays.asList("/C",
                            "OpennessScripter.exe",
                            "/silent",
                            "/file:%ScripterScriptFile%",
                            "/log:%ScripterLogFile%"));
    }

    /**
     * Mutates this instance, so one object should be built for one command only.
     */
    public OpennessExecutionCommand exportProgramBlocks() {
        command.add("exportProgramBlocks=true");
        return this;
    }

    public OpennessExecutionCommand exportSystemBlocks() {
        command.add("exportSystemBlocks=true");
        return this;
    }

    public OpennessExecutionCommand importProgramBlocks() {
        command.add("importProgramBlocks=true");
        return this;
    }

    public OpennessExecutionCommand importSystemBlocks() {
        command.add("importSystemBlocks=true");
        return this;
    }

    public OpennessExecutionCommand generateBlocks() {
        command.add("generateBlocks=true");
        return this;
    }

    public OpennessExecutionCommand importSources() {
        command.add("importSources=true");
        return this;
    }

    public OpennessExecutionCommand exportTags() {
        command.add("exportTags=true");
        return this;
    }

    public OpennessExecutionCommand exportSCL() {
        command.add("exportSCL=true");
        return this;
    }

    public OpennessExecutionCommand compileHardware() {
        command.add("compileHardware=true");
        return this;
    }

    public OpennessExecutionCommand compileSoftware() {
        command.add("compileSoftware=true");
        return this;
    }

}
