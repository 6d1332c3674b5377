/*
 * Classifies a process exit code as FAIL, WARN or IGNORE using two integer sets, checking warning
 * codes first, so a code in both sets counts as a warning. STANDARD pairs IntegerSet.EMPTY
 * warnings with IntegerSet.NON_ZERO failures.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.math.set.IntegerSet;

public final class ExitCodeInterpreter
{

	public static enum Interpretation
	{
		FAIL, WARN, IGNORE
	};

	public static final ExitCodeInterpreter STANDARD = new ExitCodeInterpreter(IntegerSet.EMPTY, IntegerSet.NON_ZERO);

	private final IntegerSet warningCodes;
	private final IntegerSet failureCodes;
	/**
	 * String forms held apart from the sets: the setters change only these, never the sets that
	 * interpret uses, and toString shows the sets.
	 */
	private String warningCodes_;
	private String failureCodes_;

	public ExitCodeInterpreter(IntegerSet warningCodes, IntegerSet failureCodes)
	{
		this.warningCodes = warningCodes;
		this.failureCodes = failureCodes;
	}

	public Interpretation interpret(int exitCode)
	{
		// A null set matches nothing, so an interpreter built from two null sets returns IGNORE
		// for every code.
		if (warningCodes != null && warningCodes.contains(exitCode))
		{
			return Interpretation.WARN;
		}

		if (failureCodes != null && failureCodes.contains(exitCode))
		{
			return Interpretation.FAIL;
		}

		return Interpretation.IGNORE;
	}

	@Override
	public String toString()
	{
		if (this == STANDARD)
		{
			return "STANDARD";
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("[warningCodes=");
		builder.append(this.warningCodes);
		builder.append(",failureCodes=");
		builder.append(this.failureCodes);
		builder.append("]");
		return builder.toString();
	}

	public void setFailureCodes(String failureCodes)
	{
		this.failureCodes_ = failureCodes;
	}

	public void setWarningCodes(String warningCodes)
	{
		this.warningCodes_ = warningCodes;
	}

	public String getWarningCodes()
	{
		return warningCodes_;
	}

	public String getFailureCodes()
	{
		return failureCodes_;
	}
}
