/*
 * Holds the mutable state that commands share during a rule-engine run: AR server connection
 * arguments, the working directory and environment array that command groups overwrite before each
 * child, listener lists that callers register and commands read, the execution filter, and a halt
 * flag that CommandGroup checks after each child. Directory and environment are read lazily; when
 * never set they default from GlobalRuleEngineProperties, so the rik file must be registered there
 * before getDir is called on a context with no directory. Static helpers convert between a
 * separator-delimited environment string and an array.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.ArServerStateChangeCommandListener;
import com.zaldetra.smbu.install.common.rule.engine.extension.ExtensionCommandStatusListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ExecutionContext
{

	private ArServerConnectionArguments connectionArguments;
	private final List<ArServerStateChangeCommandListener> arServerStateChangeCommandListeners = new ArrayList<ArServerStateChangeCommandListener>();
	private final List<ProcessBasedCommandStatusListener> processBasedCommandStatusListeners = new ArrayList<ProcessBasedCommandStatusListener>();
	private final List<RuleEngineExecutionListener> ruleEngineExecutionListeners = new ArrayList<RuleEngineExecutionListener>();
	private final List<ExtensionCommandStatusListener> extensionCommandStatusListeners = new ArrayList<ExtensionCommandStatusListener>();
	private final List<ProcessListener> processListeners = new ArrayList<ProcessListener>();

	private String dir;
	private boolean shouldExecutionProceed = true;
	private RuleEngineExecutionFilter ruleEngineExecutionFilter = RuleEngineExecutionFilter.ALL;

	private String[] environmentVariables;

	private boolean freshARserverServiceStart = false;

	public ArServerConnectionArguments getConnectionArguments()
	{
		return connectionArguments;
	}

	public void setConnectionArguments(ArServerConnectionArguments connectionArguments)
	{
		this.connectionArguments = connectionArguments;
	}

	public RuleEngineExecutionFilter getRuleEngineExecutionFilter()
	{
		return ruleEngineExecutionFilter;
	}

	public void setRuleEngineExecutionFilter(RuleEngineExecutionFilter ruleEngineExecutionFilter)
	{
		this.ruleEngineExecutionFilter = ruleEngineExecutionFilter;
	}

	public String getDir()
	{
		// Lazy default from the rik file's parent folder, cached so later calls return the same
		// value; getRikFile throws IllegalStateException when no rik file is set, and setDir(null)
		// makes the next call compute the default again.
		if (this.dir == null)
		{
			this.dir = GlobalRuleEngineProperties.getRikFile().getParent();
		}
		return dir;
	}

	public void setDir(String dir)
	{
		this.dir = dir;
	}

	public void setEnvironmentVariables(String[] environmentVariables)
	{
		this.environmentVariables = environmentVariables;
	}

	public String[] getEnvironmentVariables()
	{
		// If the global default string is empty, parsing yields null, so this can return null and
		// re-parses on each call until a non-null array is stored.
		if (this.environmentVariables == null)
		{
			this.environmentVariables = parseEnvironmentVariables(GlobalRuleEngineProperties.getDefaultEnvironmentVariables());
		}
		return this.environmentVariables;
	}

	public void setFreshARserverServiceStart(boolean freshStart)
	{
		freshARserverServiceStart = freshStart;
	}

	public boolean isFreshARserverServiceStart()
	{
		return freshARserverServiceStart;
	}

	/**
	 * The listener getters return the live lists, so adding or removing a listener while a caller
	 * iterates one of them disturbs that iteration.
	 */
	public Iterable<ProcessListener> getProcessListeners()
	{
		return processListeners;
	}

	public void addProcessListener(ProcessListener listener)
	{
		processListeners.add(listener);
	}

	public void removeProcessListener(ProcessListener listener)
	{
		processListeners.remove(listener);
	}

	public Iterable<ArServerStateChangeCommandListener> getArServerStateChangeCommandListeners()
	{
		return arServerStateChangeCommandListeners;
	}

	public void addArServerStateChangeCommandListener(ArServerStateChangeCommandListener listener)
	{
		arServerStateChangeCommandListeners.add(listener);
	}

	public void removeArServerStateChangeCommandListener(ArServerStateChangeCommandListener listener)
	{
		arServerStateChangeCommandListeners.remove(listener);
	}

	public Iterable<ProcessBasedCommandStatusListener> getProcessBasedCommandStatusListeners()
	{
		return processBasedCommandStatusListeners;
	}

	public void addProcessBasedCommandStatusListener(ProcessBasedCommandStatusListener listener)
	{
		processBasedCommandStatusListeners.add(listener);
	}

	public void removeProcessBasedCommandStatusListener(ProcessBasedCommandStatusListener listener)
	{
		processBasedCommandStatusListeners.remove(listener);
	}

	public Iterable<RuleEngineExecutionListener> getRuleEngineExecutionListeners()
	{
		return ruleEngineExecutionListeners;
	}

	public void addRuleEngineExecutionListener(RuleEngineExecutionListener listener)
	{
		ruleEngineExecutionListeners.add(listener);
	}

	public void removeRuleEngineExecutionListener(RuleEngineExecutionListener listener)
	{
		ruleEngineExecutionListeners.remove(listener);
	}

	public Iterable<ExtensionCommandStatusListener> getExtensionCommandStatusListeners()
	{
		return extensionCommandStatusListeners;
	}

	public void addExtensionCommandStatusListener(ExtensionCommandStatusListener listener)
	{
		extensionCommandStatusListeners.add(listener);
	}

	public void removeExtensionCommandStatusListener(ExtensionCommandStatusListener listener)
	{
		extensionCommandStatusListeners.remove(listener);
	}

	public ProcessExecutor getProcessExecutor()
	{
		// Returns the same ProcessExecutor.instance from every context.
		return ProcessExecutor.instance;
	}

	/**
	 * Nothing in this class sets the flag back to true, so a halted context stays halted and
	 * copies made from it start halted too.
	 */
	public void halt()
	{
		shouldExecutionProceed = false;
	}

	public boolean shouldExecutionProceed()
	{
		return shouldExecutionProceed;
	}

	/**
	 * Copies only the raw dir, connection arguments and halt flag; the copy has empty listener
	 * lists, no environment (so it falls back to the global default), the initial filter and
	 * freshARserverServiceStart false.
	 */
	public ExecutionContext copy()
	{
		ExecutionContext copy = new ExecutionContext();
		copy.dir = this.dir;
		copy.connectionArguments = this.connectionArguments;
		copy.shouldExecutionProceed = this.shouldExecutionProceed;
		return copy;
	}

	/**
	 * Returns null for empty input, which callers treat as inherit. Splits on File.pathSeparator
	 * and drops empty tokens: on Unix "A=1::B=2" gives ["A=1", "B=2"].
	 */
	public static String[] parseEnvironmentVariables(String env)
	{
		if (ParsingHelper.isNullOrEmpty(env, true))
		{
			return null;
		}

		StringTokenizer tokenizer = new StringTokenizer(env, File.pathSeparator);
		String[] environmentVariables = new String[tokenizer.countTokens()];
		int i = 0;
		while (tokenizer.hasMoreTokens())
		{
			environmentVariables[i] = tokenizer.nextToken();
			i++;
		}
		return environmentVariables;
	}

	/**
	 * Joins elements with SystemProperties.getPathSeparator(): ["A=1", "B=2"] becomes "A=1", the
	 * separator, then "B=2"; an empty array yields null, not an empty string.
	 */
	public static String arrayToString(String[] env)
	{

		StringBuffer result = new StringBuffer();

		if (env.length > 0)
		{

			result.append(env[0]); // first item

			for (int i = 1; i < env.length; i++)
			{
				result.append(SystemProperties.getPathSeparator());
				result.append(env[i]);
			}
			return result.toString();
		}
		return null;
	}
}
