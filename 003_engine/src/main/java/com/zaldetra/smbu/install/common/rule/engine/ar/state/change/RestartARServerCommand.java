package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;

/**
 * Command to restart AR system!
 * 
 * 
 */
public class RestartARServerCommand extends ARServerStateChangeCommand {

	/**
	 * C'tor
	 * @param waitTimeAsString Wait time (defaults to 40 minute)
	 * @param exitCodeInterpreter Exit code interpreter (this must not be null for this to be true!; this is unlike the wait time for which there is a default).
	 * @param note arbitrary text describing the action
	 */
	public RestartARServerCommand(String waitTimeAsString, ExitCodeInterpreter exitCodeInterpreter, String note) {
		super(waitTimeAsString, exitCodeInterpreter, note);
	}

	@Override
	public void execute(ExecutionContext executionContext) throws CommandExecutionException {
		Log.getInstance().logInfoMessage(this, "Executing Restart AR server command " + this.toString(), null);

		// Listeners receive executionStarting before the restart is attempted, in the order the
		// context returns them.
		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionStarting(this);
		}

		try {
			this.getArStateChangeStrategy().restart(executionContext);
		} catch (CommandExecutionException e) {
			// Only a CommandExecutionException triggers executionFailed, and it is rethrown
			// afterwards. executionFinished and the completion log therefore happen only on
			// success.
			for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
				listener.executionFailed(this, e);
			}

			throw e;
		}

		for (ArServerStateChangeCommandListener listener : executionContext.getArServerStateChangeCommandListeners()) {
			listener.executionFinished(this);
		}

		Log.getInstance().logInfoMessage(this, "Completed executing Restart AR server command", null);

    }

	/**
	 * Milliseconds as text, e.g. "2400000" for the default.
	 */
	public String getWaitTime() {
		return String.valueOf(this.waitTime);
	}

	public String getCommandType() {
	    return "restart_ar_server_command";
	}

}
