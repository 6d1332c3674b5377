/*
 * ProcessExecutor subclass that starts no process: run returns the result last given to
 * setNextProcessExecutionResult, or a COMPLETED result with exit code 0 when none is set. A set
 * result is not consumed, so every later run returns it until null restores the default.
 */
package com.zaldetra.smbu.install.common.rule.engine;

/**
 * Process executor intended for testing purposes.
 * 
 */
public class FakeProcessExecutor extends ProcessExecutor
{

	static final FakeProcessExecutor instance = new FakeProcessExecutor();

	public static final ProcessExecutionResult POSITIVE_RESULT = new ProcessExecutionResult(
			ProcessExecutionResult.ResultType.COMPLETED, 0);

	private ProcessExecutionResult nextResult = null;

	private FakeProcessExecutor()
	{

	}

	@Override
	public synchronized ProcessExecutionResult run(CommandArray commandArray, ExecutionContext executionContext,
			OutputPolicy outputPolicy)
	{

		if (nextResult == null)
		{
			return POSITIVE_RESULT;
		}
		else
		{
			return nextResult;
		}
	}

	public synchronized void setNextProcessExecutionResult(ProcessExecutionResult nextResult)
	{
		this.nextResult = nextResult;
	}
}
