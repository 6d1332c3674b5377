package com.zaldetra.smbu.install.common.rule.engine;

/**
 * A unit of work run by the rule engine against a shared ExecutionContext. getCommandType returns
 * a fixed tag per implementation.
 */
public interface Command
{

	/**
	 * <p>
	 * Executes this command using the specified execution context. Implementations of this
	 * method should ensure that executions between different instances do not
	 * take place concurrently.
	 * 
	 * @param executionContext
	 * @throws CommandExecutionException
	 */
	void execute(ExecutionContext executionContext) throws CommandExecutionException;

	/**
	 * Returns the type of this command.
	 */
	String getCommandType();
}
