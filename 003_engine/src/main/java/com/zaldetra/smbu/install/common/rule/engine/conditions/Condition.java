package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

/**
 * Defines an external condition.
 */
public interface Condition
{
    /**
     * Evaluates the condition.
     * 
     * @param executionContext the data needed to evaluate the condition
     * @return the result of the condition
     * @throws ConditionEvaluationException
     */
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException;
    
    /**
     * The type of condition.
     * 
     * @return condition type
     */
    public String getConditionType();
}
