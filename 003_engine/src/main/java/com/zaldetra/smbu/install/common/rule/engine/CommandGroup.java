/*
 * Runs a list of child commands as one command, guarded by a condition that is evaluated once
 * before any child runs. Before each child it writes the group's directory and environment into
 * the shared ExecutionContext, falling back to the context's current values when the group has
 * none, so the context keeps the group's values after it returns. A child failure is logged, then
 * rethrown unless the global continue-with-errors flag is set. The loop stops as soon as the
 * context reports that execution should not proceed.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.conditions.Condition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionEvaluationException;

import java.util.List;

public class CommandGroup implements Command
{

	private final List<Command> commands;
	private final String name;
	private final Condition condition;
	private final String dir;
	private final String[] environmentVariables;
	String note;

	public CommandGroup(List<Command> commands, String name, Condition condition, String dir, String env)
	{
		this(commands, name, condition, dir, env, null);
	}

	public CommandGroup(List<Command> commands, String name, Condition condition, String dir, String env,
			String note)
	{
		this.commands = commands;
		// A name or dir that ParsingHelper.isNullOrEmpty reports as empty is stored as null; a
		// null dir makes execute inherit the context's directory.
		this.name = ParsingHelper.isNullOrEmpty(name, true) ? null : name;
		this.condition = condition;
		this.dir = ParsingHelper.isNullOrEmpty(dir, true) ? null : dir;
		// Null when env is empty, otherwise env split on the path separator; null makes execute
		// use the context's environment variables.
		this.environmentVariables = ExecutionContext.parseEnvironmentVariables(env);
		this.note = note;
	}

	@Override
	public void execute(ExecutionContext executionContext) throws CommandExecutionException
	{

		// Computed once, before any child runs; without a group dir this reads the context's
		// directory, which getDir fills from the rik file's parent folder when unset.
		String dirToUse = dir == null ? executionContext.getDir() : dir;
		String[] environmentVariablesToUse = (environmentVariables == null) ? executionContext
				.getEnvironmentVariables() : environmentVariables;

		try
		{
			// A false condition skips the whole group with only a warning, and no child runs; an
			// evaluation failure is wrapped as CommandExecutionException instead.
			if (!condition.evaluate(executionContext))
			{
				Log.getInstance().logWarningMessage(
						this,
						"Unable to meet all conditions (" + condition + ") to execute command group "
								+ (name == null ? "" : name), null);
				return;
			}
		}
		catch (ConditionEvaluationException cee)
		{
			throw new CommandExecutionException(cee);
		}

		Log.getInstance().logInfoMessage(this, "Executing commands", toString());
		for (Command command : commands)
		{

			// Reset before every child because a child, such as a nested CommandGroup, writes its
			// own dir and environment into the same context.
			executionContext.setDir(dirToUse);
			executionContext.setEnvironmentVariables(environmentVariablesToUse);

			try
			{
				command.execute(executionContext);
			}
			catch (CommandExecutionException cee)
			{
				Log.getInstance().logThrowable(this, "Error occured while executing commands", cee.getMessage(), cee);

				// The global flag is read at each failure, so a ConfigurationCommand earlier in
				// this list changes how later failures are handled.
				if (!GlobalRuleEngineProperties.shouldContinueWithErrors())
				{
					throw cee;
				}
			}

			// Also checked after a tolerated failure; once halt() has been called the remaining
			// children are skipped, but the completion message is still logged.
			if (!executionContext.shouldExecutionProceed())
			{
				break;
			}
		}
		Log.getInstance().logInfoMessage(this, "Completed executing commands", null);
	}

	public List<Command> getCommands()
	{
		return commands;
	}

	/**
	 * Counts leaf commands, recursing into nested groups: one plain command plus a nested group
	 * holding two plain commands gives 3, and an empty nested group adds 0.
	 */
	public int getNumberOfCommands()
	{
		int size = 0;
		for (Command command : commands)
		{
			if (command instanceof CommandGroup)
			{
				size += ((CommandGroup) command).getNumberOfCommands();
			}
			else
			{
				++size;
			}
		}
		return size;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("[name=");
		builder.append(this.name);
		builder.append(",condition=");
		builder.append(this.condition);
		builder.append(",commands=");
		builder.append(this.commands);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public String getCommandType()
	{
		return "command_group";
	}

	public String getDir()
	{
		return dir;
	}

	public String getName()
	{
		return name;
	}

	public String getEnv()
	{
		return environmentVariables == null ? null : ExecutionContext.arrayToString(environmentVariables);
	}

	public Condition getCondition()
	{
		return condition;
	}

	public String getNote()
	{
		return note;
	}

}
