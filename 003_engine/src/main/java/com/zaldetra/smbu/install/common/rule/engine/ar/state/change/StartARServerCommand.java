package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;

/**
 * Implements command to start up the AR Server
 * 
 */
public class StartARServerCommand extends ARServerStateChangeCommand implements Command {

	/**
	 * C'tor
	 * @param waitTimeAsString Wait time (defaults to 40 minute)
	 * @param exitCodeInterpreter Exit code interpreter (this must not be null for this to be true!; this is unlike the wait time for which there is a default).
	 * @param note arbitrary text describing the action
	 */
	public StartARServerCommand(String waitTimeAsString, ExitCodeInterpreter exitCodeInterpreter, String note) {
		super(waitTimeAsString, exitCodeInterpreter, note);
	}

	/* (non-Javadoc)
	 * @see com.zaldetra.smbu.install.common.rule.engine.Command#execute(com.zaldetra.smbu.install.common.rule.engine.ExecutionContext)
	 */
	public void execute(ExecutionContext executionContext) throws CommandExecutionException {

		Log.getInstance().logInfoMessage(this, "Executing Start AR Server command " + this.toString(), null);

		// Every listener is told before the start is attempted.
		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionStarting(this);
		}

		try {
			this.getArStateChangeStrategy().start(executionContext);
		} catch (CommandExecutionException e) {
			// Each listener sees the failure before it is rethrown. Exceptions of other types skip
			// executionFailed and reach the caller directly.
			for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
				listener.executionFailed(this, e);
			}

			throw e;
		}

		// Reached only when the start strategy returned without throwing.
		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionFinished(this);
		}

		Log.getInstance().logInfoMessage(this, "Completed executing Start AR Server command", null);
	}

	/**
	 * Milliseconds as text; the default gives "2400000".
	 */
	public String getWaitTime() {
		return String.valueOf(this.waitTime);
	}

	public String getCommandType() {
	    return "start_ar_server_command";
	}
}
