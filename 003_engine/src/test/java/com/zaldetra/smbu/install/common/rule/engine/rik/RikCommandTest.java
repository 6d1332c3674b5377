/*
 * Exercises rik_command by running stages through ArServerStandIns.execute, then reading the data
 * file to see what each subcommand changed. A failing delete is run with error collection on, and
 * the test checks the exact list of collected lines. The data file is written once per class, and
 * the @After method clears the static logging flag the test sets.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E7: rik_command runs the rik tool (stand-in) and judges its "RikMain- Returning N" line.
 */
public class RikCommandTest
{
    /**
     * One folder for the class; the data file created in setUp lives there, and rik runs in this
     * folder.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static File data_;

    @BeforeClass
    public static void setUp() throws Exception
    {
        data_ = ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));
    }

    /**
     * The test sets LOG_ERROR_ENABLED outside any finally, so it is cleared here after every test,
     * even after a failed assertion.
     */
    @After
    public void tearDown()
    {
        GlobalRuleEngineProperties.LOG_ERROR_ENABLED = false;
    }

    @Test
    public void runsRikAndCollectsItsErrorsWhenItReturnsAFailure() throws Exception
    {
        // setsvrinfo stores value 9 on the server; appinfo with "set" in server_info_parameter
        // stores property_value as the Owner property.
        ArServerStandIns.execute("<stage level=\"1\"><rik_command><subcommand>setsvrinfo</subcommand>"
                + "<server_info_parameter>9</server_info_parameter><server_info_value>set by rik</server_info_value>"
                + "</rik_command><rik_command><subcommand>appinfo</subcommand><guid>DS00C04FA081BAYY2_RQhw_9WAHgQG</guid>"
                + "<property_name>Owner</property_name><property_value>me</property_value>"
                + "<server_info_parameter>set</server_info_parameter></rik_command></stage>", FOLDER.getRoot());
        assertEquals("set by rik", ArServerStandIns.read(data_).getProperty("serverinfo.9"));
        assertEquals("me", ArServerStandIns.read(data_).getProperty("app.DS00C04FA081BAYY2_RQhw_9WAHgQG.Owner"));

        GlobalRuleEngineProperties.LOG_ERROR_ENABLED = true;
        try
        {
            // missing.xml was never created in the folder, so delete fails.
            ArServerStandIns.execute("<stage level=\"1\"><rik_command><subcommand>delete</subcommand>"
                    + "<file_name>missing.xml</file_name></rik_command></stage>", FOLDER.getRoot());
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // Exactly one line is collected, prefixed [ERROR]; any extra warning or error line
            // would break this equality.
            assertEquals(Arrays.asList("[ERROR] delete needs an existing -f <file>: missing.xml"),
                    GlobalRuleEngineProperties.getLogErrorAndWarning());
        }
    }
}
