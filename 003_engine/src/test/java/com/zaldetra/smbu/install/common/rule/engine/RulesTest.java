/*
 * Checks the rules under the command level. It covers how ConditionGroup combines conditions under
 * each logic string, and how CommandArray builds argument arrays and their display text. It also
 * checks that the first-line output policy of ProcessExecutor keeps only the first line, and how
 * ExecutionContext splits and joins environment-variable lists.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldetra.smbu.install.common.rule.engine.conditions.Condition;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionGroup;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionGroup.Logic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules the jobs rest on: condition logic, command arrays and environment lists.
 */
public class RulesTest
{
    private static boolean evaluate(String logic, boolean... values) throws Exception
    {
        List<Condition> conditions = new ArrayList<Condition>();
        for (boolean value : values)
        {
            conditions.add(value ? ConditionGroup.NULL : new ConditionGroup(null, Logic.OR));
        }
        return new ConditionGroup(conditions, Logic.parseValue(logic)).evaluate(new ExecutionContext());
    }

    @Test
    public void conditionGroupsCombineWithAndOrAndNot() throws Exception
    {
        // Null logic behaves as AND here (true,true gives true; true,false gives false), and "x"
        // with no conditions gives true.
        assertEquals("true false true", evaluate(null, true, true) + " " + evaluate("and", true, false) + " " + evaluate("x"));
        // The logic word is matched without regard to case, and an OR group with no conditions is
        // false.
        assertEquals("true false false", evaluate("or", false, true) + " " + evaluate("OR", false, false) + " " + evaluate("or"));
        // Surrounding spaces are ignored. NOT is true only when no condition holds: false,false
        // gives true, false,true gives false, and an empty NOT group is true.
        assertEquals("true false true", evaluate(" not ", false, false) + " " + evaluate("not", false, true) + " " + evaluate("not"));
    }

    @Test
    public void commandArraysQuoteOnlyOnWindows()
    {
        CommandArray unix = new CommandArray();
        unix.append(" a b ");
        unix.append("");
        unix.appendPassword("secret");
        // Arguments are trimmed and an empty one is kept, and the password goes into the array as
        // is.
        assertArrayEquals(new String[] {"a b", "", "secret"}, unix.toStringArray());
        // Display text joins with single spaces, so the empty argument shows as two spaces, and
        // the password is masked.
        assertEquals("a b  <not_displayed>", unix.toString());

        String os = System.getProperty("os.name");
        // CommandArray reads os.name, so the test sets a Windows name briefly; the finally block
        // restores it so later tests see the real system.
        System.setProperty("os.name", "Windows Server 2019");
        try
        {
            CommandArray windows = new CommandArray(new File("/bin/sh"));
            windows.append(" a b ");
            windows.append("");
            windows.append("c");
            // On Windows the executable, an argument with a space and an empty argument are
            // wrapped in double quotes, while "c" stays bare.
            assertArrayEquals(new String[] {"\"/bin/sh\"", "\"a b\"", "\"\"", "c"}, windows.toStringArray());
        }
        finally
        {
            System.setProperty("os.name", os);
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aCommandArrayNeedsAnExistingExecutable()
    {
        new CommandArray(new File("/no/such/program"));
    }

    @Test
    public void theFirstLinePolicyKeepsTheFirstLine()
    {
        ProcessExecutor.FirstLineOnlyOutputPolicy policy = new ProcessExecutor.FirstLineOnlyOutputPolicy();
        CommandArray command = new CommandArray(new File("/bin/sh"));
        command.append("-c");
        command.append("echo one; echo two");
        ExecutionContext context = new ExecutionContext();
        context.getProcessExecutor().run(command, context, policy);
        // The shell prints "one" and then "two"; the policy keeps only "one".
        assertEquals("one", policy.getFirstLineOfOutput());
    }

    @Test
    public void environmentListsSplitOnThePathSeparatorAndDropEmptyEntries()
    {
        // The two separators in a row make an empty entry, which is dropped.
        String[] variables = ExecutionContext.parseEnvironmentVariables("A=1" + File.pathSeparator + File.pathSeparator + "B=2");
        assertArrayEquals(new String[] {"A=1", "B=2"}, variables);
        assertEquals("A=1" + File.pathSeparator + "B=2", ExecutionContext.arrayToString(variables));
        // A blank list yields null, not an empty array.
        assertNull(ExecutionContext.parseEnvironmentVariables(" "));
    }
}
