package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

/**
 * Listener notified about the execution of AR server state change commands.
 */
public interface ArServerStateChangeCommandListener {

	/**
	 * Invoked by a state change command implementation just before the change of state (stop/start) is attempted.
	 * @param stateChangeCommand The state change command that is executing
	 */
	public void executionStarting(ARServerStateChangeCommand stateChangeCommand);

	/**
	 * Invoked by a state change command implementation when the change of state (stop/start) failed.
	 * @param stateChangeCommand The state change command that is executing
	 * @param exception An exception being thrown whilst executing the state change
	 */
	public void executionFailed(ARServerStateChangeCommand stateChangeCommand, Exception exception);

	/**
	 * Invoked by a state change command implementation after the change of state (stop/start) completed.
	 * @param stateChangeCommand The state change command that finished execution
	 */
	public void executionFinished(ARServerStateChangeCommand stateChangeCommand);
}
