/*
 * Runs the RikUtil calls and rik_command stages in process, with the rik Java flag set for the
 * whole class. setUp writes the data file once and sets the flag, and tearDown clears it so later
 * classes go back to the process-based path. Both tests share one data file and one DEMO
 * connection, so values one test sets stay visible to the other. The second test also runs a ping
 * stage through a context holding DEMO and checks that the process listener still sees start, exit
 * 0 and finish.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.InstallerRuns;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;

import java.io.File;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E10: the RikUtil calls and rik_command through the RIK Java API (stand-in) when the rik Java
 * flag is set.
 */
public class RIKUtilJavaTest
{
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Connection arguments from ArServerStandIns.demo, used wherever a successful login is
     * expected.
     */
    private static final ArServerConnectionArguments DEMO = ArServerStandIns.demo();

    private static File data_;

    @BeforeClass
    public static void setUp() throws Exception
    {
        data_ = ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
        GlobalRuleEngineProperties.setRikJavaFlag(true);
    }

    @AfterClass
    public static void tearDown()
    {
        GlobalRuleEngineProperties.setRikJavaFlag(false);
    }

    @Test
    public void runsTheRikCallsInProcess() throws Exception
    {
        assertTrue(DEMO.testConnection());
        // The same server with a Guest login and a wrong password must fail the connection test
        // rather than throw.
        assertFalse(new ArServerConnectionArguments("Guest", "wrong", ArServerStandIns.SERVER, "0").testConnection());
        assertEquals(0, RikUtil.ping(DEMO).getExitCode());

        assertEquals("Drift", RikUtil.appinfo("Name", "DS00C04FA081BAYY2_RQhw_9WAHgQG", DEMO));
        // An unknown application gives exit code 10 and a null value instead of an exception.
        RikUtil.AppInfoResult missing = RikUtil.getAppInfoResult("Name", "NO_SUCH_APP", DEMO);
        assertEquals(10, missing.getProcessExecutionResult().getExitCode());
        assertNull(missing.getValue());
        assertEquals("9.1.00", RikUtil.getsvrinfo("4", DEMO));
        // The value written with setsvrinfo is read back through getsvrinfo on the next line.
        assertEquals(0, RikUtil.setsvrinfo("151", "secret", DEMO).getExitCode());
        assertEquals("secret", RikUtil.getsvrinfo("151", DEMO));

        // A nonzero exit, here 1, comes back inside the result and is not thrown.
        assertEquals(1, RikUtil.grpcnflct("2", "Administrator", "1", DEMO).getExitCode());
        // updategrp changes the group that getgroup then reports.
        assertEquals(0, RikUtil.updategrp("Group2", DEMO).getExitCode());
        assertEquals("Group2", RikUtil.getgroup(DEMO));
        assertEquals(1, RikUtil.delete(DEMO, new File(FOLDER.getRoot(), "missing.xml").getPath()).getExitCode());
    }

    @Test
    public void runsRikCommandsInProcess() throws Exception
    {
        ArServerStandIns.execute("<stage level=\"1\"><rik_command><subcommand>setsvrinfo</subcommand>"
                + "<server_info_parameter>21</server_info_parameter><server_info_value>in process</server_info_value>"
                + "</rik_command><rik_command><subcommand>appinfo</subcommand><guid>NEW_APP</guid>"
                + "<property_name>Owner</property_name><property_value>me</property_value>"
                + "<server_info_parameter>set</server_info_parameter></rik_command></stage>", FOLDER.getRoot());
        assertEquals("in process", ArServerStandIns.read(data_).getProperty("serverinfo.21"));
        assertEquals("me", ArServerStandIns.read(data_).getProperty("app.NEW_APP.Owner"));

        InstallerRuns runs = new InstallerRuns();
        ExecutionContext context = new ExecutionContext();
        // Unlike ArServerStandIns.execute, this context gets its connection arguments set
        // directly.
        context.setConnectionArguments(DEMO);
        context.addProcessBasedCommandStatusListener(runs);
        InstallerRuns.execute(InstallerRuns.read(InstallerRuns.installer(InstallerRuns.group("group",
                InstallerRuns.stage("1", "<rik_command><subcommand>ping</subcommand></rik_command>")))), context);
        assertEquals(Arrays.asList("process start", "process exit 0", "process finish"), runs.events_);
        try
        {
            // setsvrinfo without a parameter fails, and the tool's complaint reaches the exception
            // message.
            ArServerStandIns.execute("<stage level=\"1\"><rik_command><subcommand>setsvrinfo</subcommand>"
                    + "</rik_command></stage>", FOLDER.getRoot());
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("setsvrinfo needs -o"));
        }
    }
}
