package com.zaldetra.smbu.install.common.rule.engine;

/**
 * Represents a command to configure global properties of rik. These properties can be
 * effective globally across other commands.
 * 
 */
public class ConfigurationCommand implements Command
{
	/**
	 * null means leave the global setting unchanged.
	 */
	private final Boolean continueWithErrors;

	public ConfigurationCommand(Boolean continueWithErrors)
	{
		this.continueWithErrors = continueWithErrors;
	}

	@Override
	public void execute(ExecutionContext executionContext) throws CommandExecutionException
	{
		if (continueWithErrors != null)
		{
			// This writes static state, so it affects every later command in this JVM, including
			// commands in other groups.
			GlobalRuleEngineProperties.setContinueWithErrors(continueWithErrors);
		}
	}

	public String getContinueWithErrors()
	{
		// An unset value is returned as "null".
		return String.valueOf(continueWithErrors);
	}

	@Override
	public String getCommandType()
	{
		return "configuration_command";
	}
}
