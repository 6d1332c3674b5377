/*
 * Builds installer XML through InstallerRuns, executes it with one ExecutionContext whose
 * directory is the temporary folder, and compares the recorded start, end, fail and output events
 * in order. setUp saves and clears the global default environment. tearDown restores it and turns
 * continue-with-errors off, because both are static settings every later test would see.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.answer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.group;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.installer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.read;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.sh;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E3: executing an installer read from XML, with real programs run by exec_command.
 */
public class ExecutionTest
{
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    private final InstallerRuns runs_ = new InstallerRuns();
    private final ExecutionContext context_ = new ExecutionContext();
    /**
     * The global default environment from before the test, kept so tearDown can put it back.
     */
    private String defaultEnvironment_;

    @Before
    public void setUp()
    {
        defaultEnvironment_ = GlobalRuleEngineProperties.getDefaultEnvironmentVariables();
        GlobalRuleEngineProperties.setDefaultEnvironmentVariables(null);
        // Registers runs_ so each command's output lines appear as "out" events between their
        // stage's start and end.
        context_.addProcessListener(runs_);
        context_.setDir(folder_.getRoot().getPath());
    }

    @After
    public void tearDown()
    {
        GlobalRuleEngineProperties.setDefaultEnvironmentVariables(defaultEnvironment_);
        // Reset here because the configuration command in the failure test switches this global
        // setting.
        GlobalRuleEngineProperties.setContinueWithErrors(false);
    }

    @Test
    public void runsInOrderWithTheInnermostDirAndEnvironment() throws Exception
    {
        // Canonical paths are used because pwd prints the resolved directory, which differs when
        // the temporary folder's path goes through a symbolic link.
        String context = folder_.newFolder("context").getCanonicalPath();
        String group = folder_.newFolder("group").getCanonicalPath();
        String stage = folder_.newFolder("stage").getCanonicalPath();
        GlobalRuleEngineProperties.setDefaultEnvironmentVariables("A=context");
        context_.setDir(context);
        String show = sh("echo $A $(pwd)");

        // Group one sets neither dir nor env, so its command sees the context's dir and default
        // environment. Stage 1 of group two inherits the group's. Stage 2 overrides both, and its
        // command_group overrides only the environment while keeping the stage's dir.
        InstallerRuns.execute(read(installer(group("one", stage("1", show)) + "<stage_group name=\"two\" dir=\"" + group
                + "\" env=\"A=group\">" + stage("1", show) + "<stage level=\"2\" dir=\"" + stage + "\" env=\"A=stage\">"
                + "<command_group env=\"A=commands\">" + show + "</command_group>" + show + "</stage></stage_group>")), context_, runs_);

        // Expected: the innermost setting wins, and each output line arrives between its own
        // stage's start and end.
        assertEquals(Arrays.asList("start installer test", "start group one", "start stage 1", "out context " + context,
                "end stage 1", "end group one", "start group two", "start stage 1", "out group " + group, "end stage 1",
                "start stage 2", "out commands " + stage, "out stage " + stage, "end stage 2", "end group two",
                "end installer test"), runs_.events_);
    }

    @Test
    public void environmentValuesMayBeEmptyOrHoldEqualsSigns() throws Exception
    {
        // Entries are separated by File.pathSeparator and split only at the first equals sign. A
        // becomes "a=b" and B is set to the empty string, so ${B-unset} prints nothing instead of
        // "unset".
        InstallerRuns.execute(read(installer("<stage_group name=\"one\" env=\"A=a=b" + File.pathSeparator + "B=\">"
                + stage("1", sh("echo $A ${B-unset}")) + "</stage_group>")), context_, runs_);

        // Index 3 comes right after the three start events; trim removes the trailing space left
        // by the empty B.
        assertEquals("out a=b", runs_.events_.get(3).trim());
    }

    @Test
    public void skipsGroupsStagesAndCommandGroupsWhoseConditionFails() throws Exception
    {
        // Group "skipped" fails a plain condition. In "run", the or condition passes and stage 1
        // fails its NOT of true. Stage 2's command_group fails its condition while the stage's
        // other command runs. Skipped elements record no start event.
        InstallerRuns.execute(read(installer(group("skipped", "<condition_group>" + answer(false) + "</condition_group>"
                + stage("1", sh("echo group"))) + group("run", "<condition_group logic=\"or\">" + answer(false)
                + answer(true) + "</condition_group>" + stage("1", "<condition_group logic=\"NOT\">" + answer(true)
                + "</condition_group>" + sh("echo stage")) + stage("2", "<command_group><condition_group>" + answer(false)
                + "</condition_group>" + sh("echo commands") + "</command_group>" + sh("echo ran"))))), context_, runs_);

        assertEquals(Arrays.asList("start installer test", "start group run", "start stage 2", "out ran", "end stage 2",
                "end group run", "end installer test"), runs_.events_);
    }

    @Test
    public void haltStopsEverythingLeftButEndsTheRun() throws Exception
    {
        // A Recording extension given the argument halt, placed first in the command group.
        String halt = "<extension_command><class_name>" + InstallerRuns.Recording.class.getName()
                + "</class_name><argument>halt</argument></extension_command>";

        InstallerRuns.execute(read(installer(group("one", stage("1", "<command_group>" + halt + sh("echo after halt")
                + "</command_group>" + sh("echo after group")) + stage("2", sh("echo stage")))
                + group("two", stage("1", sh("echo group"))))), context_, runs_);

        // Nothing after the halt runs: not the rest of the command group, stage 2 or group two.
        // Yet every started element still records an end, not a fail.
        assertEquals(Arrays.asList("start installer test", "start group one", "start stage 1", "end stage 1",
                "end group one", "end installer test"), runs_.events_);
    }

    @Test
    public void aFailureStopsTheRunUnlessContinueWithErrorsIsOn() throws Exception
    {
        try
        {
            // Configuration commands switch continue_with_errors on and off inside the stage.
            // While it is on, the exit 1 in the command group and the one after it don't stop the
            // run. Once it is off, the third exit 1 fails the stage, group and installer, and the
            // exception is thrown.
            InstallerRuns.execute(read(installer(group("one", stage("1", "<configuration_command continue_with_errors="
                    + "\"true\"/><command_group>" + sh("exit 1") + sh("echo in group") + "</command_group>" + sh("exit 1")
                    + sh("echo in stage") + "<configuration_command continue_with_errors=\"false\"/>" + sh("exit 1")
                    + sh("echo not run"))))), context_, runs_);
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // The failure spreads outward as fail events in place of end events, and "not run"
            // never prints.
            assertEquals(Arrays.asList("start installer test", "start group one", "start stage 1", "out in group",
                    "out in stage", "fail stage 1", "fail group one", "fail installer test"), runs_.events_);
        }
    }

    @Test
    public void anotherRuleEngineVersionRunsNothing() throws Exception
    {
        // Declares rule_engine_version 2.0.0, and the engine is expected to run nothing at all.
        InstallerRuns.execute(read("<installer name=\"test\" rule_engine_version=\"2.0.0\">"
                + group("one", stage("1", sh(": > ran"))) + "</installer>"), context_, runs_);

        assertEquals(Arrays.asList(), runs_.events_);
        // The missing file shows the shell command really never ran, not just that no listener saw
        // it.
        assertFalse(new File(folder_.getRoot(), "ran").exists());
    }
}
