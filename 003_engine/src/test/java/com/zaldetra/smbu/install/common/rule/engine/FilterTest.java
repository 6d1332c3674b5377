/*
 * Checks that an execution filter set on the ExecutionContext decides which stage groups and
 * stages the engine starts. Each test builds installer XML with the InstallerRuns helpers, runs it
 * with one filter, and compares the ordered group and stage start events the listener recorded.
 * The first test covers InstallModeBasedFilter in its two combining modes. The second covers
 * explicit group, range and stage choices in RuleEngineExecutionFilterImpl, and its command count.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.group;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.installer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.read;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * E4: the execution filters choose the stage groups and stages that run.
 */
public class FilterTest
{
    /**
     * Each stage holds one or more copies of this element, so it has commands to run and to count.
     */
    private static final String COMMAND = "<configuration_command/>";

    /**
     * Keeps only group and stage starts, so ends and the installer start don't reach the
     * assertions, which see just which parts were chosen and in what order.
     */
    private static List<String> run(Installer installer, RuleEngineExecutionFilter filter) throws Exception
    {
        InstallerRuns runs = new InstallerRuns();
        ExecutionContext context = new ExecutionContext();
        context.setDir(System.getProperty("java.io.tmpdir"));
        context.setRuleEngineExecutionFilter(filter);
        // The recorder is added to the context, not passed to execute, which only adds executor
        // listeners.
        context.addRuleEngineExecutionListener(runs);
        InstallerRuns.execute(installer, context);
        List<String> started = new ArrayList<String>();
        for (String event : runs.events_)
        {
            if (event.startsWith("start group") || event.startsWith("start stage"))
            {
                // Cuts the six characters "start ", so "start stage 1" becomes "stage 1".
                started.add(event.substring(6));
            }
        }
        return started;
    }

    @Test
    public void installModesChooseGroupsWithAndOrOr() throws Exception
    {
        String fresh = "<install_mode type=\"FRESH\"/>";
        // "freshOrUpgrade" lists two modes, "any" lists none, and "patch" lists only PATCH.
        Installer installer = read(installer(group("fresh", fresh + stage("1", COMMAND))
                + group("freshOrUpgrade", fresh + "<install_mode type=\"UPGRADE\"/>" + stage("1", COMMAND))
                + group("any", stage("1", COMMAND)) + group("patch", "<install_mode type=\"PATCH\"/>" + stage("1", COMMAND))));
        List<InstallMode.Type> modes = Arrays.asList(InstallMode.Type.FRESH, InstallMode.Type.OVERWRITE);

        // By default a group runs only if every mode it lists is in FRESH, OVERWRITE. "fresh" and
        // "any" pass, while "freshOrUpgrade" fails on UPGRADE and "patch" fails on PATCH.
        assertEquals(Arrays.asList("group fresh", "stage 1", "group any", "stage 1"),
                run(installer, new InstallModeBasedFilter(modes)));
        // With false, one listed mode in the list is enough, so "freshOrUpgrade" also runs on
        // FRESH.
        assertEquals(Arrays.asList("group fresh", "stage 1", "group freshOrUpgrade", "stage 1", "group any", "stage 1"),
                run(installer, new InstallModeBasedFilter(modes, false)));
    }

    @Test
    public void chosenGroupsRangesAndStagesRunAndTheirCommandsAreCounted() throws Exception
    {
        Installer installer = read(installer(group("a", stage("1", COMMAND)) + group("b", stage("1", COMMAND))
                + group("c", stage("1", "<command_group>" + COMMAND + COMMAND + "</command_group>" + COMMAND))
                + group("d", stage("1", COMMAND) + stage("2", COMMAND)) + group("e", stage("1", COMMAND) + stage("2", COMMAND))));
        RuleEngineExecutionFilterImpl filter = new RuleEngineExecutionFilterImpl(installer);
        filter.addEntireStageGroup("a");
        filter.addMultipleStageGroups("c", "d");
        filter.addStage("e", "2");

        // 7 = a's 1 + c's 3 (two inside the command_group plus one after it) + d's 2 + e's stage 2
        // alone; b isn't chosen.
        assertEquals(7, filter.getTotalNumberOfCommands());
        assertEquals(Arrays.asList("group a", "stage 1", "group c", "stage 1", "group d", "stage 1", "stage 2", "group e",
                "stage 2"), run(installer, filter));
        try
        {
            // A range given last-to-first is rejected, and the count stays at 7, so a rejected
            // range adds nothing.
            filter.addMultipleStageGroups("d", "c");
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals(7, filter.getTotalNumberOfCommands());
        }
        // A range from b to b chooses the single group b, adding its one command: 7 + 1 = 8.
        filter.addMultipleStageGroups("b", "b");
        assertEquals(8, filter.getTotalNumberOfCommands());
    }
}
