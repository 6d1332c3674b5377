package com.zaldetra.smbu.install.common.rule.engine.conditions;

/**
 * Signals that something has gone wrong evaluating a {@link Condition}.
 */
public class ConditionEvaluationException extends Exception
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Carries only a cause, which may be null.
     */
    public ConditionEvaluationException(Throwable cause)
    {
        super(cause);
    }
}
