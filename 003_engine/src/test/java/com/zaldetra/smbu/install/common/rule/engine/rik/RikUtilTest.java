/*
 * Exercises RikUtil through the external rik tool, since the rik Java flag is left unset here,
 * against a data file written once for the class. Tests cover connecting and pinging, reading and
 * storing application properties, and server info, groups and delete. Nonzero tool exits come back
 * as exit codes in the results, while a failed getsvrinfo throws CommandExecutionException.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E9: the RikUtil calls, run through the rik tool (stand-in).
 */
public class RikUtilTest
{
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static final String DRIFT = "DS00C04FA081BAYY2_RQhw_9WAHgQG";

    /**
     * Connection arguments from ArServerStandIns.demo that log in successfully; the tests vary
     * user, password or server from these to get failures.
     */
    private static final ArServerConnectionArguments DEMO = ArServerStandIns.demo();

    @BeforeClass
    public static void setUp() throws Exception
    {
        ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
    }

    @Test
    public void connectsAndPings()
    {
        assertTrue(DEMO.testConnection());
        assertFalse(new ArServerConnectionArguments("Guest", "wrong", ArServerStandIns.SERVER, "0").testConnection());
        assertEquals(0, RikUtil.ping(DEMO).getExitCode());
        // An unknown server does not throw; ping reports it as exit code 90.
        assertEquals(90, RikUtil.ping(new ArServerConnectionArguments("Demo", "", "other.example", "0")).getExitCode());
    }

    @Test
    public void readsAndStoresApplicationProperties() throws Exception
    {
        assertEquals("2.1.00", RikUtil.appinfo("Version", DRIFT, DEMO));
        // The four-argument form with "0" returns null for a property that has no value.
        assertNull(RikUtil.appinfo("LanguagePacks", DRIFT, DEMO, "0"));
        // The five-argument form with "set" stores 1.0.00 as Version of NEW_APP, and the next call
        // reads it back.
        RikUtil.appinfo("Version", "NEW_APP", "set", "1.0.00", DEMO);
        RikUtil.AppInfoResult result = RikUtil.getAppInfoResult("Version", "NEW_APP", DEMO);
        assertEquals(0, result.getProcessExecutionResult().getExitCode());
        assertEquals("1.0.00", result.getValue());
    }

    @Test
    public void readsAndSetsServerInfoAndGroups() throws Exception
    {
        assertEquals("9.1.00", RikUtil.getsvrinfo("4", DEMO));
        assertEquals(0, RikUtil.setsvrinfo("20", "on", DEMO).getExitCode());
        assertEquals("on", RikUtil.getsvrinfo("20", DEMO));
        try
        {
            // This getsvrinfo must throw. Returning "9.1.00" from the earlier successful call
            // would mean an old result was reused.
            RikUtil.getsvrinfo("4", new ArServerConnectionArguments("Demo", "wrong", ArServerStandIns.SERVER, "0"));
            fail("the result of the last run was read again");
        }
        catch (CommandExecutionException e)
        {
            // expected
        }

        // Only this test changes the group, so "Group" is still the value from setUp whatever
        // order the tests run in.
        assertEquals("Group", RikUtil.getgroup(DEMO));
        // With the same other arguments, Administrator gives exit 0 and Other gives exit 1.
        assertEquals(0, RikUtil.grpcnflct("1", "Administrator", "1", DEMO).getExitCode());
        assertEquals(1, RikUtil.grpcnflct("1", "Other", "1", DEMO).getExitCode());
        assertEquals(0, RikUtil.updategrp("Group2", DEMO).getExitCode());
        assertEquals("Group2", RikUtil.getgroup(DEMO));

        // newFile creates an empty file, which is enough for delete to return 0; the missing path
        // returns 1.
        File uninstall = FOLDER.newFile("uninstall.xml");
        assertEquals(0, RikUtil.delete(DEMO, uninstall.getPath()).getExitCode());
        assertEquals(1, RikUtil.delete(DEMO, new File(FOLDER.getRoot(), "missing.xml").getPath()).getExitCode());
    }
}
