/*
 * Tests the installed version and patch of the application with a given guid against a fixed
 * operand. evaluate obtains the installed pair from
 * SharedApplicationPropertiesUtil.getVersionPatchPair, which reads the Version property and, when
 * it has no "patch" part, reads the separate Patch property. The result and the operand then go to
 * Operation.calculate. No installed application makes the condition false, and command failures
 * become ConditionEvaluationException.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

/**
 * Executes the following rik command: appinfo -p Version -g <globally unique identifier>
 * Parses the Patch property if needed:  appinfo -p Patch -g <globally unique identifier>
 * Returns whether the appinfo satisfies the comparison.
 */
public class VersionCondition implements Condition
{
    public enum Operation
    {
        LESS_THAN,
        LESS_THAN_OR_EQUALS_TO,
        EQUALS_TO,
        GREATER_THAN,
        GREATER_THAN_OR_EQUALS_TO;
        
        /**
         * Exact, case-sensitive name match; anything else, including null, yields null.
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
         * Example: installed "7.5.00 patch 3" splits into 7.5.00 and 3. Against operand 7.5.00
         * patch 1 the versions tie and the patches compare 3 to 1, so the result is positive and
         * both GREATER_THAN and the default GREATER_THAN_OR_EQUALS_TO are true.
         */
        public boolean calculate(VersionPatchPair versionPatchPairFound, VersionPatchPair versionPatchPairOperand)
        {
            int comparisonResult = versionPatchPairFound.compareTo(versionPatchPairOperand);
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
            }
            
            // Java needs a return or throw after a switch with no default; every constant returns
            // above.
            throw new RuntimeException();
        }
    }
    
    private final String guid;
    private final VersionPatchPair versionPatchPairOperand;
    private final Operation operation;
    
    /**
     * guid and versionOperand must be non-null. An unparsable version operand or a non-numeric
     * patch operand makes VersionPatchPair throw, and a null operation becomes
     * GREATER_THAN_OR_EQUALS_TO.
     */
    public VersionCondition(String guid, String versionOperand, String patchOperand, Operation operation)
	{
        if (guid == null || versionOperand == null)
        {
            throw new IllegalArgumentException();
        }
        
        this.guid = guid;
        versionPatchPairOperand = new VersionPatchPair(versionOperand, patchOperand);
        this.operation = operation == null ? Operation.GREATER_THAN_OR_EQUALS_TO : operation;
	}
    
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException
	{
        VersionPatchPair versionPatchPairFound;
        try
        {
            // An installed version string that VersionPatchPair cannot parse throws an unchecked
            // exception, which this catch does not cover.
            versionPatchPairFound = SharedApplicationPropertiesUtil.getVersionPatchPair(guid, executionContext.getConnectionArguments());
            // Null comes back when the Version property is not returned, as for an unknown guid,
            // and counts as not satisfied.
            if (versionPatchPairFound == null)
            {
                return false;
            }
        }
        catch (CommandExecutionException e)
        {
            throw new ConditionEvaluationException(e);
        }
        
        return operation.calculate(versionPatchPairFound, versionPatchPairOperand);
	}
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append("[guid=");
        builder.append(guid);
        builder.append(",versionPatchPairOperand=");
        builder.append(versionPatchPairOperand);
        builder.append(",operation=");
        builder.append(operation);
        builder.append("]");
        
        return builder.toString();
    }
    
    public String getConditionType()
    {
    	return "version_condition";
    }
    
    /**
     * Globally unique identifier.
     * 
     * @return guid
     */
    public String getGUID()
    {
        return guid;
    }
    
    public String getVersionOperand()
    {
        return versionPatchPairOperand.getVersionAsString();
    }
    
    public String getPatchOperand()
    {
        // Returns the patch string as supplied, possibly null, though comparisons count it as 0.
        return versionPatchPairOperand.getPatchAsString();
    }
    
    /**
     * Operation used in compare the result of rik with the versionPatchPairOperand.
     * 
     * @return operation
     */
    public String getOperation()
    {
        return operation.toString();
    }
}
