/*
 * Exercises driver_command by wrapping a file name in a level-1 stage and running it with
 * ArServerStandIns.execute against the data file that ArServerStandIns.setUp writes into one
 * class-wide temporary folder. The first test checks that a set-entry line lands in that data
 * file, and that a failing delete and a missing file both raise RuleEngineExecutionException. The
 * second test turns on error collection and looks for the ARERR line. The third points the driver
 * at a file that is no program. LOG_ERROR_ENABLED is static, so each test that sets it clears it
 * again in a finally block.
 */
package com.zaldetra.smbu.install.common.rule.engine.driver;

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
 * E11: driver_command runs the AR driver (stand-in) on a driver file and judges the message ids it
 * prints.
 */
public class DriverCommandTest
{
    /**
     * A single folder serves all three tests, so files persist between them. Each test writes
     * distinct driver file names because TemporaryFolder.newFile throws when the name already
     * exists.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static String stage(String file)
    {
        // The file name is pasted into the XML unescaped, so it must not contain characters such
        // as < or &.
        return "<stage level=\"1\"><driver_command><file_name>" + file + "</file_name></driver_command></stage>";
    }

    @Test
    public void appliesTheFileAndFailsOnAnErrorMessageOrAMissingFile() throws Exception
    {
        // The returned file is the one ArServerStandIns.read later loads as properties to see what
        // the driver changed.
        File data = ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
        // Quoting keeps the spaces in the form name and the value. The entry for form User Pref,
        // id 001, field 101 is read back under the key "entry.User Pref.001.101".
        Files.write(FOLDER.newFile("set.drv").toPath(), "set-entry \"User Pref\" 001 101=\"a b\"\n".getBytes("UTF-8"));
        Files.write(FOLDER.newFile("delete.drv").toPath(), "delete-entry Group 999\n".getBytes("UTF-8"));

        ArServerStandIns.execute(stage("set.drv"), FOLDER.getRoot());
        assertEquals("a b", ArServerStandIns.read(data).getProperty("entry.User Pref.001.101"));

        // delete.drv makes the driver report an error, and missing.drv is never written; both must
        // throw. fail(file) names whichever one did not.
        for (String file : new String[] {"delete.drv", "missing.drv"})
        {
            try
            {
                ArServerStandIns.execute(stage(file), FOLDER.getRoot());
                fail(file);
            }
            catch (RuleEngineExecutionException e)
            {
                // expected
            }
        }
        // The error log sits in Logs under the folder root; its first line comes from the failed
        // delete run in the loop above.
        assertTrue(new String(Files.readAllBytes(new File(FOLDER.getRoot(), "Logs/arerror.log").toPath()), "UTF-8")
                .startsWith("(ARERR 302)"));
    }

    /**
     * E15: the ARERR line the driver appends to arerror.log while it runs is published.
     */
    @Test
    public void publishesTheArErrorLogLinesOfAFailedRun() throws Exception
    {
        ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
        // Test order is not fixed, so this test cannot count on an earlier run having created
        // Logs; mkdirs simply returns false if it already exists.
        new File(FOLDER.getRoot(), "Logs").mkdirs();
        Files.write(new File(FOLDER.getRoot(), "delete2.drv").toPath(), "delete-entry Group 998\n".getBytes("UTF-8"));
        // While this flag is on, the lines the run reports are gathered for getLogErrorAndWarning.
        GlobalRuleEngineProperties.LOG_ERROR_ENABLED = true;
        try
        {
            ArServerStandIns.execute(stage("delete2.drv"), FOLDER.getRoot());
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // Passing the collected list as the message shows every gathered line when the
            // assertion fails.
            assertTrue(GlobalRuleEngineProperties.getLogErrorAndWarning().toString(),
                    GlobalRuleEngineProperties.getLogErrorAndWarning().contains("(ARERR 302) No such entry: delete-entry Group 998"));
        }
        finally
        {
            GlobalRuleEngineProperties.LOG_ERROR_ENABLED = false;
        }
    }

    @Test
    public void failsWhenTheDriverCannotBeLaunchedWithErrorLogging() throws Exception
    {
        ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
        Files.write(new File(FOLDER.getRoot(), "set2.drv").toPath(), "set-serverinfo 30 x\n".getBytes("UTF-8"));
        // The driver file becomes an empty file that was just created, so launching it fails.
        GlobalRuleEngineProperties.setDriverFile(FOLDER.newFile("not-a-program"));
        GlobalRuleEngineProperties.LOG_ERROR_ENABLED = true;
        try
        {
            // Even with error collection on, the launch failure must still surface as
            // RuleEngineExecutionException rather than only being logged.
            ArServerStandIns.execute(stage("set2.drv"), FOLDER.getRoot());
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // expected
        }
        finally
        {
            GlobalRuleEngineProperties.LOG_ERROR_ENABLED = false;
        }
    }
}
