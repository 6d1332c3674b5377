package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;

/**
 * Implements command to stop the AR Server
 * 
 */
public class StopARServerCommand extends ARServerStateChangeCommand implements Command {

	/**
	 * C'tor
	 * @param waitTimeAsString Wait time (defaults to 40 minute)
	 * @param exitCodeInterpreter Exit code interpreter (this must not be null for this to be true!; this is unlike the wait time for which there is a default).
	 * @param note arbitrary text describing the action
	 */
	public StopARServerCommand(String waitTimeAsString, ExitCodeInterpreter exitCodeInterpreter, String note) {
		super(waitTimeAsString, exitCodeInterpreter, note);
	}

	@Override
	public void execute(ExecutionContext executionContext) throws CommandExecutionException {
		Log.getInstance().logInfoMessage(this, "Executing Stop AR Server command " + this.toString(), null);

		// Every listener is told before the stop is attempted.
		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionStarting(this);
		}

		try {
			this.getArStateChangeStrategy().stop(executionContext);
		} catch (CommandExecutionException e) {
			// Failed listeners are notified and the exception is rethrown, so executionFinished is
			// never called for a failed stop. Other exception types bypass these notifications.
			for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
				listener.executionFailed(this, e);
			}

			throw e;
		}

		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionFinished(this);
		}

		Log.getInstance().logInfoMessage(this, "Completed executing Stop AR Server command", null);

	}

	public String getCommandType() {
	    return "stop_ar_server_command";
	}

	/**
	 * Milliseconds as text; the default gives "2400000".
	 */
	public String getWaitTime() {
		return String.valueOf(this.waitTime);
	}
}
