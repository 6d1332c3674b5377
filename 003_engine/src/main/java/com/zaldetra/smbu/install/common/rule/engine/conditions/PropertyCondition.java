/*
 * Reads one application property through RikUtil.appinfo for a given guid and status, then tests
 * the returned string against a fixed operand with one of nine string operations. The constructor
 * validates its inputs and applies defaults (EQUALS_TO, RikUtil.DEFAULT_PROPERTY_STATUS). evaluate
 * runs the command on the connection from the ExecutionContext and passes the value to
 * Operation.calculate. A null property value makes the condition false, and command failures
 * become ConditionEvaluationException.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

import java.util.regex.Pattern;

/**
 * Executes the following rik command: appinfo -p <property-name> -g <guid>
 * Returns whether the appinfo satisfies the comparison.
 */
public class PropertyCondition implements Condition
{
    public enum Operation
    {
        LESS_THAN,
        LESS_THAN_OR_EQUALS_TO,
        EQUALS_TO,
        GREATER_THAN,
        GREATER_THAN_OR_EQUALS_TO,
        CONTAINS,
        STARTS_WITH,
        ENDS_WITH,
        MATCHES_REGEX;
        
        /**
         * Exact, case-sensitive match on the constant name; an unknown name or null yields null.
         */
        public static Operation parseValue(String s)
        {
            for (Operation op : Operation.values())
            {
                if (op.toString().equals(s))
                {
                    return op;
                }
            }
            return null;
        }
        
        /**
         * The ordering operations use plain String.compareTo, not numeric order: value "10"
         * against operand "9" compares negative because '1' sorts before '9', so LESS_THAN is
         * true. With ignoreCase set, both strings are upper-cased for every operation except
         * MATCHES_REGEX, which uses the CASE_INSENSITIVE flag instead.
         */
        public boolean calculate(String valueFound, String operand, boolean ignoreCase)
        {
            // Computed up front for every operation, though only the five ordering cases read it.
            int comparisonResult = getComparisonResult(ignoreCase, valueFound, operand);
            switch (this)
            {
                case LESS_THAN:
                {
                    return comparisonResult < 0;
                }
                case LESS_THAN_OR_EQUALS_TO:
                {
                    return comparisonResult <= 0;
                }
                case EQUALS_TO:
                {
                    return comparisonResult == 0;
                }
                case GREATER_THAN:
                {
                    return comparisonResult > 0;
                }
                case GREATER_THAN_OR_EQUALS_TO:
                {
                    return comparisonResult >= 0;
                }
                case CONTAINS:
                {
                    return ignoreCase ? valueFound.toUpperCase().contains(operand.toUpperCase()) : valueFound.contains(operand);
                }
                case STARTS_WITH:
                {
                    return ignoreCase ? valueFound.toUpperCase().startsWith(operand.toUpperCase()) : valueFound.startsWith(operand);
                }
                case ENDS_WITH:
                {
                    return ignoreCase ? valueFound.toUpperCase().endsWith(operand.toUpperCase()) : valueFound.endsWith(operand);
                }
                // The operand is compiled on each call, and matches() must cover the whole value:
                // operand "7\\..*" matches "7.5.00", while "5" does not, though CONTAINS with "5"
                // would be true. An invalid pattern throws PatternSyntaxException.
                case MATCHES_REGEX:
                {
                    Pattern pattern;
                    if (ignoreCase)
                    {
                        pattern = Pattern.compile(operand, Pattern.CASE_INSENSITIVE);
                    }
                    else
                    {
                        pattern = Pattern.compile(operand);
                    }
                    
                    return pattern.matcher(valueFound).matches();
                }
            }
            
            // Java needs a return or throw after a switch with no default; every constant returns
            // above.
            throw new RuntimeException();
        }
        
        private int getComparisonResult(boolean ignoreCase, String valueFound, String operand)
        {
            return ignoreCase ? valueFound.toUpperCase().compareTo(operand.toUpperCase()) : valueFound.compareTo(operand);
        }
    }
    
    public final String guid;
    
    private final String propertyName;
    private final String operand;
    private final Operation operation;
    private final boolean ignoreCase;
    private final String status;
    
    /**
     * Short form: EQUALS_TO, case-sensitive, default status.
     */
    public PropertyCondition(String guid, String propertyName, String operand)
	{
        this(guid, propertyName, operand, null, false, null);
	}
    
    public PropertyCondition(String guid, String propertyName, String operand, Operation operation, boolean ignoreCase, String status)
	{
        // guid must be non-null, and propertyName and operand must not be null or empty as judged
        // by ParsingHelper.isNullOrEmpty; any breach throws IllegalArgumentException.
        if (guid == null || ParsingHelper.isNullOrEmpty(propertyName, true) || ParsingHelper.isNullOrEmpty(operand, true))
        {
            throw new IllegalArgumentException();
        }
        
        this.guid = guid;
        this.propertyName = propertyName;
        this.operand = operand;
        this.operation = operation == null ? Operation.EQUALS_TO : operation;
        this.ignoreCase = ignoreCase;
        
        // A null or empty status falls back to RikUtil.DEFAULT_PROPERTY_STATUS; any other status
        // is stored trimmed and passed to appinfo.
        this.status = ParsingHelper.isNullOrEmpty(status, true) ? RikUtil.DEFAULT_PROPERTY_STATUS : status.trim();
	}
    
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException
	{
        try
        {
            String value = RikUtil.appinfo(propertyName, guid, executionContext.getConnectionArguments(), status);
            // A null value, as when the property is not returned, makes the condition false rather
            // than an error.
            if (value == null)
            {
                return false;
            }
            
            return operation.calculate(value, operand, ignoreCase);
        }
        catch (CommandExecutionException e)
        {
            throw new ConditionEvaluationException(e);
        }
	}
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[guid=");
        builder.append(guid);
        builder.append(",propertyName=");
        builder.append(propertyName);
        builder.append(",operand=");
        builder.append(operand);
        builder.append(",operation=");
        builder.append(operation);
        builder.append(",ignoreCase=");
        builder.append(ignoreCase);
        builder.append(",status=");
        builder.append(status);
        builder.append("]");
        return builder.toString();
    }
    
    public String getConditionType()
    {
    	return "property_condition";
    }

    /**
     * Globally unique ID of the resource to execute APPINFO with.
     * 
     * @return guid
     */
    public String getGUID()
    {
        return guid;
    }
    
    /**
     * Operand used to compare the result of the rik command.
     * 
     * @return operand
     */
    public String getOperand()
    {
        return operand;
    }
    
    /**
     * Whether this condition ignores case.
     * 
     * @return ignore case
     */
    public String getIgnoreCase()
    {
        // Returns "true" or "false" as text, like the String-typed getOperation.
        return String.valueOf(ignoreCase);
    }
    
    /**
     * Status to check when executing the rik command.
     * 
     * @return status of rik command
     */
    public String getStatus()
    {
        return status;
    }
    
    /**
     * Operation used to compare the result of the associated operand with the associated rik command.
     * 
     * @return operation
     */
    public String getOperation()
    {
        return operation.toString();
    }
    
    /**
     * The name of the property to get when executing APPINFO.
     * 
     * @return property name
     */
    public String getPropertyName()
    {
        return propertyName;
    }
}
