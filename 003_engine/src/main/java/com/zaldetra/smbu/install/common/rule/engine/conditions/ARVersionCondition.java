/*
 * Compares the string returned by RikUtil.getsvrinfo("4", ...) for the current connection against
 * a fixed version and patch operand. The constructor parses the operand once into a
 * VersionPatchPair. Each evaluate call fetches the string, parses it with patch "0", and hands
 * both pairs to Operation.calculate, which maps the sign of VersionPatchPair.compareTo onto the
 * chosen relation.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

/**
 * Evaluates the given logic against the output of rik
 * svrinfo 4
 */
public class ARVersionCondition implements Condition
{
    public enum Operation
	{
        LESS_THAN,
        LESS_THAN_OR_EQUALS_TO,
        EQUALS_TO,
        GREATER_THAN,
        GREATER_THAN_OR_EQUALS_TO;
        
        /**
         * Matches the exact constant name, case-sensitively: "LESS_THAN" gives LESS_THAN, while
         * "less_than", an unknown name or null gives null.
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
         * The found pair is the left side, so LESS_THAN means the reported version is below the
         * operand; e.g. found 7.5.00 patch 0 against operand 7.5.00 patch 2 compares negative, so
         * LESS_THAN is true and EQUALS_TO false.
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
    
    private final VersionPatchPair versionPatchPairOperand;
    private final Operation operation;
    
    /**
     * A null version operand is refused, a null or blank patch operand becomes patch 0 inside
     * VersionPatchPair, and a null operation defaults to GREATER_THAN_OR_EQUALS_TO.
     */
    public ARVersionCondition(String versionOperand, String patchOperand, Operation operation)
	{
        if (versionOperand == null)
        {
            throw new IllegalArgumentException();
        }
        
        versionPatchPairOperand = new VersionPatchPair(versionOperand, patchOperand);
        this.operation = operation == null ? Operation.GREATER_THAN_OR_EQUALS_TO : operation;
    }
    
    public boolean evaluate(ExecutionContext executionContext) throws ConditionEvaluationException
	{
        VersionPatchPair arversionFound;
        try
        {
            String arVersionFoundString = RikUtil.getsvrinfo("4", executionContext.getConnectionArguments());
            
            // The fetched string carries no patch, so the found pair always has patch 0; an
            // operand of 7.5.00 patch 1 therefore fails GREATER_THAN_OR_EQUALS_TO against a
            // fetched 7.5.00. A string Version.parseVersion rejects raises
            // IllegalArgumentException, which the catch below does not cover.
            arversionFound = new VersionPatchPair(arVersionFoundString, "0");
            
            if (arversionFound == null)
            {
                return false;
            }
        }
        catch (CommandExecutionException e)
        {
            throw new ConditionEvaluationException(e);
        }
        
        return operation.calculate(arversionFound, versionPatchPairOperand);
	}
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        
        builder.append("[arversionPatchPairOperand=");
        builder.append(versionPatchPairOperand);
        builder.append(",operation=");
        builder.append(operation);
        builder.append("]");
        
        return builder.toString();
    }
    
    public String getConditionType()
    {
    	return "ar_version_condition";
    }
    
    public String getVersionOperand()
    {
        return versionPatchPairOperand.getVersionAsString();
    }
    
    /**
     * Returns the patch string as passed, which may be null even though comparisons treated it as
     * 0.
     */
    public String getPatchOperand()
    {
        return versionPatchPairOperand.getPatchAsString();
    }
    
    public String getOperation()
    {
        return operation.toString();
    }
}
