/*
 * Exercises extension_command and extension_condition by running a one-stage installer through
 * InstallerRuns, with runs_ registered as the extension listener. The Recording extension appends
 * each call's argument list to its static CALLS list, which the first test checks along with the
 * event order. The second test names a condition class of the wrong type and follows the
 * exception's cause chain.
 */
package com.zaldetra.smbu.install.common.rule.engine.extension;

import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.group;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.installer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.read;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.InstallerRuns;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ConditionEvaluationException;

import java.util.Arrays;

import org.junit.Test;

/**
 * E6: extension_command and extension_condition load their class by name and get the arguments.
 */
public class ExtensionTest
{
    private final InstallerRuns runs_ = new InstallerRuns();
    private final ExecutionContext context_ = new ExecutionContext();

    /**
     * The listener is added on every call, so calling this twice in one test would record each
     * event twice.
     */
    private void execute(String commands) throws Exception
    {
        context_.setDir(System.getProperty("java.io.tmpdir"));
        context_.addExtensionCommandStatusListener(runs_);
        InstallerRuns.execute(read(installer(group("one", stage("1", commands)))), context_);
    }

    @Test
    public void runsTheNamedExtensionWithItsTrimmedArgumentsAndFailsOnAnUnknownClass() throws Exception
    {
        // CALLS is static and outlives tests, so it is cleared before anything can record into it.
        InstallerRuns.Recording.CALLS.clear();
        try
        {
            // The class name is padded with spaces and still loads. The argument " a b " arrives
            // as "a b", trimmed at the ends but keeping its inner space.
            execute("<extension_command><class_name> " + InstallerRuns.Recording.class.getName()
                    + " </class_name><argument> a b </argument><argument>c</argument></extension_command>"
                    + "<extension_command><class_name>no.such.Extension</class_name></extension_command>");
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // Exactly one call is recorded: the first extension ran before the unknown class
            // stopped the stage.
            assertEquals(Arrays.asList(Arrays.asList("a b", "c")), InstallerRuns.Recording.CALLS);
            assertEquals(Arrays.asList("extension start", "extension finish", "extension start", "extension fail"),
                    runs_.events_);
        }
    }

    @Test
    public void aConditionClassThatIsNoExtensionConditionFailsTheRun() throws Exception
    {
        try
        {
            // java.lang.Object loads by name but is no extension condition, so evaluating the
            // condition fails.
            execute("<command_group><condition_group><extension_condition><class_name>java.lang.Object</class_name>"
                    + "</extension_condition></condition_group></command_group>");
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // The condition error sits two levels down the cause chain, so changing how the
            // executor wraps exceptions breaks this check.
            assertTrue(e.getCause().getCause() instanceof ConditionEvaluationException);
        }
    }
}
