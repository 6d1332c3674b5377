package com.zaldetra.smbu.install.common.rule.engine.conditions;

import java.util.List;

/**
 * Denotes that this condition can have arguments set before evaluation.
 */
public interface ExtensionCondition extends Condition
{
	/**
	 * Sets the arguments
	 * 
	 * @param args arguments
	 */
	public void setArguments(List<String> args);
}
