/*
 * Runs cmdb_driver_command and cmdb_diag_command stages in one temporary folder against server
 * data prepared by ArServerStandIns.setUp. After each run it reads the data file back, or expects
 * the run to fail. Driver and diag inputs are written into the folder root and named in the stages
 * by bare file name, so the commands find them through the folder passed to execute. A last case
 * points the driver file at a non-program and expects a failure.
 */
package com.zaldetra.smbu.install.common.rule.engine.cmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E12: cmdb_driver_command and cmdb_diag_command run the CMDB driver and diag tools (stand-ins).
 */
public class CmdbCommandsTest
{
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * Any run that ends without a RuleEngineExecutionException fails the test, with the stage XML
     * as the message.
     */
    private static void expectFailure(String stage) throws Exception
    {
        try
        {
            ArServerStandIns.execute(stage, FOLDER.getRoot());
            fail(stage);
        }
        catch (RuleEngineExecutionException e)
        {
            // expected
        }
    }

    @Test
    public void runsTheCmdbDriverAndDiag() throws Exception
    {
        // The returned file is the server data read back after each command.
        File data = ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
        Files.write(FOLDER.newFile("set.drv").toPath(), "set-serverinfo 30 cmdb\n".getBytes("UTF-8"));
        Files.write(FOLDER.newFile("delete.drv").toPath(), "delete-entry Group 999\n".getBytes("UTF-8"));
        Files.write(FOLDER.newFile("bad.diag").toPath(), "no such line\n".getBytes("UTF-8"));

        ArServerStandIns.execute("<stage level=\"1\"><cmdb_driver_command><file_name>set.drv</file_name>"
                + "</cmdb_driver_command></stage>", FOLDER.getRoot());
        // The driver line "set-serverinfo 30 cmdb" shows up as the property serverinfo.30 with
        // value "cmdb".
        assertEquals("cmdb", ArServerStandIns.read(data).getProperty("serverinfo.30"));
        expectFailure("<stage level=\"1\"><cmdb_driver_command><file_name>delete.drv</file_name>"
                + "</cmdb_driver_command></stage>");
        // The failed delete leaves a debug log under Logs in the folder root, whose first text is
        // "[ ERROR ]".
        assertTrue(new String(Files.readAllBytes(new File(FOLDER.getRoot(), "Logs/cmdbengdebug.log").toPath()),
                "UTF-8").startsWith("[ ERROR ]"));

        // Reuses set.drv with a new value to show the diag command applies driver lines too.
        Files.write(new File(FOLDER.getRoot(), "set.drv").toPath(), "set-serverinfo 30 repaired\n".getBytes("UTF-8"));
        ArServerStandIns.execute("<stage level=\"1\"><cmdb_diag_command><file_name>set.drv</file_name>"
                + "</cmdb_diag_command></stage>", FOLDER.getRoot());
        assertEquals("repaired", ArServerStandIns.read(data).getProperty("serverinfo.30"));
        // A line the tool doesn't know makes the diag command fail.
        expectFailure("<stage level=\"1\"><cmdb_diag_command><file_name>bad.diag</file_name>"
                + "</cmdb_diag_command></stage>");

        GlobalRuleEngineProperties.setCmdbDriverFile(FOLDER.newFile("not-a-program"));
        // Error logging is a global static, turned on only for this failing run and turned off in
        // finally so it can't reach other tests.
        GlobalRuleEngineProperties.LOG_ERROR_ENABLED = true;
        try
        {
            expectFailure("<stage level=\"1\"><cmdb_driver_command><file_name>set.drv</file_name>"
                    + "</cmdb_driver_command></stage>");
        }
        finally
        {
            GlobalRuleEngineProperties.LOG_ERROR_ENABLED = false;
        }
    }
}
