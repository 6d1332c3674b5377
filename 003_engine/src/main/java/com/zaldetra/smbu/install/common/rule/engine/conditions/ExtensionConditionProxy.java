/*
 * Defers a condition to a class named at configuration time: each evaluate call loads and
 * instantiates that class by reflection, and if it is an ExtensionCondition, passes it the stored
 * argument list and returns its result. Because a new instance is made per call, the delegate
 * keeps no state between evaluations.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

import java.util.List;

/**
 * Specifies a condition class ({@link ExtensionCondition}) and its arguments.
 * 
 * @see ExtensionCondition
 */
public class ExtensionConditionProxy implements Condition
{
    private final String className;
    
    private final List<String> arguments;
    
    private final String note;
    
    public ExtensionConditionProxy(String className, List<String> arguments, String note)
	{
        this.className = className;
        this.arguments = arguments;
        this.note = note;
	}
    
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException
	{
        Object object;
        try
        {
            // Needs a public no-argument constructor; a missing class or a failed instantiation is
            // wrapped in ConditionEvaluationException.
            object = Class.forName(className).newInstance();
        }
        catch (Exception e)
        {
            throw new ConditionEvaluationException(e);
        }
        
        if (object instanceof ExtensionCondition)
        {
            ExtensionCondition condition = (ExtensionCondition) object;
            condition.setArguments(arguments);
            return condition.evaluate(executionContext);
        }
        
        // A loaded class that does not implement ExtensionCondition is reported with a null cause.
        throw new ConditionEvaluationException(null);
	}
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[className=");
        builder.append(className);
        builder.append(",arguments=");
        builder.append(arguments);
        builder.append("]");
        return builder.toString();
    }
    
    /**
     * The note is kept only for this getter; evaluate and toString ignore it.
     */
    public String getNote()
    {
        return note;
    }
    
    public String getConditionType()
    {
    	return "extension_condition";
    }
    
    /**
     * The fully qualified class name of an {@link ExtensionCondition}.
     * 
     * @return fully qualified class name
     */
    public String getClassName()
    {
        return className;
    }
    
    /**
     * Arguments passed to the {@link ExtensionCondition}.
     * 
     * @return arguments
     */
    public List<String> getArguments()
    {
        return arguments;
    }
}
