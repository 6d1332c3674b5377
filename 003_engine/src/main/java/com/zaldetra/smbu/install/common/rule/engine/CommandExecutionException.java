/*
 * Checked exception that Command.execute and CommandGroup use for failures; each of the three
 * constructors only passes its message or cause on to Exception.
 */
package com.zaldetra.smbu.install.common.rule.engine;

public class CommandExecutionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommandExecutionException(String msg)
	{
		super(msg);
	}

	public CommandExecutionException(Throwable cause)
	{
		super(cause);
	}

	public CommandExecutionException()
	{
		super();
	}
}
