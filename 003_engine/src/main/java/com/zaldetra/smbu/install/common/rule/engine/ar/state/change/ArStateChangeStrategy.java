package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

/**
 * Platform specific way of changing the state of the AR Server.
 */
public interface ArStateChangeStrategy {

	/**
	 * Restarts the AR Server
	 * @param context AR Server work area used to restart AR Server
	 * @throws CommandExecutionException
	 */
	public void restart(ExecutionContext context) throws CommandExecutionException;

	/**
	 * Stops the AR Server
	 * @param context AR Server work area used to stop AR Server
	 * @throws CommandExecutionException
	 */
	public void stop(ExecutionContext context) throws CommandExecutionException;

	/**
	 * Starts the AR Server
	 * @param context AR Server work area to start AR Server
	 * @throws CommandExecutionException
	 */
	public void start(ExecutionContext context) throws CommandExecutionException;
}
