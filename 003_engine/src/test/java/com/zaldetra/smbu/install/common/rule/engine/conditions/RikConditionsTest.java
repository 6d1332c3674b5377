/*
 * Runs one installer of five stages, each guarded by a condition group that asks the server
 * through rik about an application or the AR version. A stage that runs sets server info 10
 * followed by its level to "ran". The test then reads the server data back to see which stages
 * ran. The stages that were skipped and those that ran together pin down the values the server
 * reported.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;

import java.io.File;
import java.util.Properties;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E8: property, version and AR version conditions ask the AR server (stand-in) through rik and
 * decide whether a stage runs.
 */
public class RikConditionsTest
{
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    /**
     * GUID of the application that the property and version conditions ask about.
     */
    private static final String DRIFT = "DS00C04FA081BAYY2_RQhw_9WAHgQG";

    /**
     * A stage that, when it runs, sets server info 10&lt;level&gt; to "ran".
     */
    private static String stage(int level, String conditionGroup)
    {
        // Level 1 writes parameter "101", level 5 writes "105", and so on.
        return "<stage level=\"" + level + "\">" + conditionGroup + "<rik_command><subcommand>setsvrinfo</subcommand>"
                + "<server_info_parameter>10" + level + "</server_info_parameter>"
                + "<server_info_value>ran</server_info_value></rik_command></stage>";
    }

    @Test
    public void conditionsOnTheServerDecideWhichStagesRun() throws Exception
    {
        File data = ArServerStandIns.setUp(new File(FOLDER.getRoot(), "arserver.properties"));

        // Stage 1 needs Name equal to "drift", ignoring case.
        ArServerStandIns.execute(stage(1, "<condition_group><property_condition guid=\"" + DRIFT
                + "\" property_name=\"Name\" operand=\"drift\" operation=\"EQUALS_TO\" ignore_case=\"true\"/>"
                + "</condition_group>")
                + stage(2, "<condition_group><version_condition guid=\"" + DRIFT
                + "\" version_operand=\"2.1.00\" patch_operand=\"2\" operation=\"GREATER_THAN_OR_EQUALS_TO\"/>"
                + "</condition_group>")
                + stage(3, "<condition_group logic=\"NOT\"><ar_version_condition version_operand=\"9.0.00\""
                + " operation=\"LESS_THAN\"/></condition_group>")
                + stage(4, "<condition_group logic=\"OR\"><property_condition guid=\"NO_SUCH_APP\""
                + " property_name=\"Name\" operand=\"x\"/><version_condition guid=\"" + DRIFT
                + "\" version_operand=\"2.1.00\" patch_operand=\"1\" operation=\"EQUALS_TO\"/></condition_group>")
                + stage(5, "<condition_group><property_condition guid=\"" + DRIFT
                + "\" property_name=\"Name\" operand=\"Drift\" status=\"1\"/></condition_group>"),
                FOLDER.getRoot());

        Properties server = ArServerStandIns.read(data);
        assertEquals("ran", server.getProperty("serverinfo.101"));
        // Stage 2 is skipped while stage 4's EQUALS_TO 2.1.00 patch 1 holds, so the application
        // reports 2.1.00 patch 1, which is below the patch 2 stage 2 asks for.
        assertNull(server.getProperty("serverinfo.102"));
        // Stage 3 runs under NOT, so the AR version is not below 9.0.00.
        assertEquals("ran", server.getProperty("serverinfo.103"));
        // Stage 4 runs under OR even though the unknown GUID fails, because its version condition
        // holds.
        assertEquals("ran", server.getProperty("serverinfo.104"));
        // Drift's properties have status 0, so a condition asking for status 1 finds no value.
        assertNull(server.getProperty("serverinfo.105"));
    }
}
