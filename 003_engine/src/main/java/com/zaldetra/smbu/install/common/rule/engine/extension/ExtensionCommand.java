/*
 * Runs caller-named Java code as a rule command. The stored class name is loaded by reflection,
 * instantiated through its no-argument constructor, cast to Extension and given the context plus
 * the stored argument list. Each listener registered on the ExecutionContext hears
 * executionStarting first. After that it hears executionFailed followed by a thrown
 * CommandExecutionException, or executionFinished on success. All fields are set once in the
 * constructor.
 */
package com.zaldetra.smbu.install.common.rule.engine.extension;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

import java.util.List;

/**
 * Class which encapsulates the extension command.
 *
 */
public final class ExtensionCommand implements Command {

    private final String className;
    private final List<String> arguments;
    private final String note;

    public ExtensionCommand(String className, List<String> arguments, String note) {

        // Neither className nor arguments is checked here, so a null className only fails at
        // execute time, as a NullPointerException inside the try.
        this.className = className;
        this.arguments = arguments;
        this.note = note;
    }

    @Override
    public void execute(final ExecutionContext engineContext) throws CommandExecutionException {

        Log.getInstance().logInfoMessage(this, "Executing extension Command", null);
        
        for (ExtensionCommandStatusListener listener : engineContext
                .getExtensionCommandStatusListeners()) {
            listener.executionStarting(this);
        }
        try {
            // A missing class, an inaccessible or absent no-argument constructor, a class that is
            // not an Extension (ClassCastException) and an exception from execute all reach the
            // catch below. Errors such as ExceptionInInitializerError are not Exceptions and skip
            // the listeners.
            Extension extension = (Extension)Class.forName(this.className).newInstance();
            extension.execute(engineContext, this.arguments);
        }
        catch (Exception e) {
            for (ExtensionCommandStatusListener listener : engineContext
                    .getExtensionCommandStatusListeners()) {
                listener.executionFailed(this, e);
            }
            // The cause is wrapped in the one checked type callers handle, and executionFinished
            // is never reached for this run.
            throw new CommandExecutionException(e);
        }
        // This point is reached only when loading and execute both succeeded, so a run reports
        // failed or finished, not both.
        for (ExtensionCommandStatusListener listener : engineContext
                .getExtensionCommandStatusListeners()) {
            listener.executionFinished(this);
        }
        
        Log.getInstance().logInfoMessage(this, "Completed executing Extension Command", null);
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("[className=");
        builder.append(this.className);
        builder.append(",");
        builder.append("arguments=");
        builder.append(this.arguments);
        builder.append("]");
        return builder.toString();
    }

    public String getNote() {
    
        return this.note;
    }

    /**
     * Returns arguments
     * @return the arguments
     */
    public List<String> getArguments() {

        return this.arguments;
    }

    /**
     * Returns className
     * @return the className
     */
    public String getClassName() {

        return this.className;
    }
	@Override
	public String getCommandType() {
		// Matches ELEMENT_EXTENSION_COMMAND as a separate literal, so renaming the tag means
		// changing both.
		return "extension_command";
	}
}
