/*
 * Describes an exec command as a fixed command array plus an optional output target. The exit-code
 * interpreter and note go to the ProcessBasedCommand base. The overrides supply the array and an
 * output policy per ExecutionContext, and the policy is built from the stored output string
 * through the inherited createOutputPolicy.
 */
package com.zaldetra.smbu.install.common.rule.engine.exec;

import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutor;

import java.io.IOException;

/**
 * Class which encapsulates the information and the functionality of the exec command.
 *
 */
public final class ExecCommand extends ProcessBasedCommand { 

    private final String output;
    private final CommandArray commandArray;

    /**
     * A null command array is rejected with IllegalArgumentException, but only after the
     * superclass constructor has already run. The output string is stored unchecked.
     */
    public ExecCommand(CommandArray commandArray, String output, ExitCodeInterpreter exitCodeInterpreter,
            String note) {

        super(exitCodeInterpreter, note);

        this.output = output;
        if (commandArray == null) {
            throw new IllegalArgumentException();
        }
        this.commandArray = commandArray;
    }

    @Override
    public CommandArray getCommandArray(ExecutionContext engineContext) {
        
        // The context is ignored, so every call returns the same array given at construction.
        return commandArray;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("[commandArray=");
        builder.append(commandArray);
        builder.append(",");
        builder.append("exitCodeInterpreter=");
        builder.append(getExitCodeInterpreter());
        builder.append("]");
        return builder.toString();
    }

    public synchronized String getOutput() {

        return this.output;
    }

    @Override
    protected String getCommandName() {

        return "Exec command";
    }

    @Override
    protected ProcessExecutor.OutputPolicy getOutputPolicy(ExecutionContext engineContext) throws IOException {

        // The stored output string, which may be null, goes to the inherited createOutputPolicy,
        // and that method decides what a null output means.
        return this.createOutputPolicy(engineContext, this.getOutput());
    }
    
    /**
     * Returns commandArray
     * @return the commandArray
     */
    public CommandArray getCommandArray() {
        return commandArray;
    }
    
	@Override
	public String getCommandType() {
		// The same text as ELEMENT_EXEC_COMMAND in RuleEngineInstallerConstants, written as a
		// separate literal.
		return "exec_command";
	}
}
