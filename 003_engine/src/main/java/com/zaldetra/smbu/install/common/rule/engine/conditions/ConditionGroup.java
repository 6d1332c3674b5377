package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of {@link Condition Conditions} that logically evaluates each condition.
 */
public class ConditionGroup implements Condition
{
    /**
     * NULL CONDITION
     */
    public static final Condition NULL = new ConditionGroup(null, null);
    
    /**
     * Logical operation
     */
    public static enum Logic
    {
        /**
         * Logical and
         */
        AND, /**
         * Logical or
         */
        OR, /**
         * Logical not
         */
        NOT;
        
        /**
         * Parses a {@link Logic} from the give string. Parsing is case insensitive.
         * 
         * @param s string to parse
         * @return {@link Logic} or null
         */
        public static Logic parseValue(String s)
        {
            // Null or blank input defaults to AND. Otherwise the trimmed text is matched ignoring
            // case, and unknown text yields null, which the constructor also maps to AND.
            if (ParsingHelper.isNullOrEmpty(s, true))
            {
                return AND;
            }
            
            for (Logic logic : Logic.values())
            {
                if (logic.toString().equalsIgnoreCase(s.trim()))
                {
                    return logic;
                }
            }
            
            return null;
        }
    }
    
    private final List<Condition> conditions;
    
    private final Logic logic;
    
    /**
     * The list is stored as given, not copied, so later changes to it alter what evaluate sees and
     * what getConditions returns.
     */
    public ConditionGroup(List<Condition> conditions, Logic logic)
	{
        this.conditions = conditions == null ? new ArrayList<Condition>() : conditions;
        this.logic = logic == null ? Logic.AND : logic;
	}
    
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException
	{
        // result only used for not logic operation
        // allows for: [ !a, !b, !c ] => !(a || b || c)
        boolean result = true;
        // AND and OR stop at the first deciding result. NOT evaluates every condition, so all
        // their side effects and exceptions occur.
        for (Condition condition : conditions)
        {
        	boolean val = condition.evaluate(executionContext);
            switch (logic)
            {
                case AND:
                {
                    if (!val)
                    {
                        return false;
                    }
                    break;
                }
                case OR:
                {
                    if (val)
                    {
                        return true;
                    }
                    break;
                }
                case NOT:
                {
                    // NOT is true only when every condition is false: [false, false] gives true,
                    // and [false, true] gives false.
                    result = result && !val;
                    break;
                }
                default:
                {
                    throw new RuntimeException();
                }
            }
        }
        
        
        if (logic == Logic.NOT)
        {
            return result;
        }
        
        // Reached when no condition decided early. AND with all true gives true, and OR with none
        // true gives false. An empty group yields true for AND and NOT and false for OR, so NULL
        // is always true.
        return logic == Logic.AND;
	}
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[conditions=");
        builder.append(conditions);
        builder.append(",logic=");
        builder.append(logic);
        builder.append("]");
        return builder.toString();
    }
    
    /**
     * The type of logic used to evaluate the conditions.
     * 
     * @return logic
     */
    public Logic getLogic()
    {
        return logic;
    }
    
    /**
     * The conditions to evaluate.
     * 
     * @return conditions
     */
    public List<Condition> getConditions()
    {
        return conditions;
    }
    
    public String getConditionType()
    {
    	return "condition_group";
    }
}
