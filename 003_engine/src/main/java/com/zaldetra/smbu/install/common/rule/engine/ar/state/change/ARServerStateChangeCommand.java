package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.platform.OperatingSystem;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;

/**
 * Top-level abstract state change AR server command.
 * 
 * 
 */
public abstract class ARServerStateChangeCommand implements Command {

	/**
	 * Default wait time (default 40 minute)
	 */
	public static final long DEFAULT_WAIT_TIME = 40 * 60 * 1000;

	/**
	 * Holds the maximum time, in milliseconds to wait that the startup attempt will succeed
	 */
	protected final long waitTime;

	/**
	 * Exit code interpreter holder instance
	 */
	protected final ExitCodeInterpreter exitCodeInterpreter;

	private final String note;

	/**
	 * C'tor
	 * 
	 * @param waitTimeAsString Wait time (defaults to 40 minute)
	 * @param exitCodeInterpreter Exit code interpreter (this must not be null for this to be true!; this is unlike the wait time for which there is a default).
	 * @param note arbitrary text describing the action
	 */
	public ARServerStateChangeCommand(String waitTimeAsString, ExitCodeInterpreter exitCodeInterpreter, String note) {
		// A null or empty string selects DEFAULT_WAIT_TIME, 40 * 60 * 1000 = 2,400,000 ms; any
		// other value is read as milliseconds.
		if (ParsingHelper.isNullOrEmpty(waitTimeAsString, true)) {
			this.waitTime = DEFAULT_WAIT_TIME;
		} else {
			// A non-numeric string throws NumberFormatException from parseLong; a negative value
			// throws IllegalArgumentException.
			this.waitTime = Long.parseLong(waitTimeAsString);
			if (this.waitTime < 0 || exitCodeInterpreter == null) {
				throw new IllegalArgumentException();
			}
		}
		this.exitCodeInterpreter = exitCodeInterpreter;
		this.note = note;
	}

	/**
	 * Gets the failure code interpreter attached to this command instance
	 * @return Failure code interpreter attached to this command instance
	 */
	public ExitCodeInterpreter getExitCodeInterpreter() {
		return exitCodeInterpreter;
	}

	/**
	 * Gets ar state change strategy.
	 * @return Ar state change strategy.
	 */
	public ArStateChangeStrategy getArStateChangeStrategy() {
		// Every platform that is not Windows gets the Unix strategy. A new strategy is built on
		// each call with this command's waitTime.
		OperatingSystem os = new OperatingSystem();
		if (WindowsOperatingSystemFamily.isMember(os)) {
			return new WindowsArStateChangeStrategy(this.waitTime);
		} else {
			return new UnixArStateChangeStrategy(this.waitTime);
		}
	}

	/**
	 * note is left out of this text.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("[wait=");
		builder.append(this.waitTime);

		builder.append(",exitCodeInterpreter=");
		builder.append(this.exitCodeInterpreter);

		builder.append("]");

		return builder.toString();
	}


	public String getNote() {
	    return note;
	}
}
