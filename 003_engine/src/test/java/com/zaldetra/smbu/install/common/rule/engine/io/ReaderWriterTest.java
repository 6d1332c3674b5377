/*
 * Checks that installer XML reads into the model and that the model writes back as XML. One test
 * feeds the same minimal document to each reader entry point and to RuleEngineExecutor. One
 * round-trips GROUP, which holds every element kind, through read and write. It also builds a
 * stage whose condition is not a condition group. The last test writes a command without its
 * optional parts, reads it back, and runs it to prove the failure still holds.
 */
package com.zaldetra.smbu.install.common.rule.engine.io;

import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.group;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.installer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.read;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.sh;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.smbu.install.common.rule.engine.Command;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.InstallMode;
import com.zaldetra.smbu.install.common.rule.engine.Installer;
import com.zaldetra.smbu.install.common.rule.engine.InstallerRuns;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutor;
import com.zaldetra.smbu.install.common.rule.engine.Stage;
import com.zaldetra.smbu.install.common.rule.engine.StageGroup;
import com.zaldetra.smbu.install.common.rule.engine.conditions.PropertyCondition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

/**
 * E1 and E2: installer XML read into the model, and the model written back as XML.
 */
public class ReaderWriterTest
{
    /**
     * Every document read here declares this DTD by a relative name, so reading depends on the
     * reader finding rule_engine.dtd itself.
     */
    private static final String DOCTYPE = "<!DOCTYPE installer SYSTEM \"rule_engine.dtd\">";

    /**
     * Appended to every process command in GROUP so that both code lists and the note take part in
     * the round trip.
     */
    private static final String CODES = "<exit_code_interpreter failure_codes=\"1-9\" warning_codes=\"10\"/><note>n</note>";

    /** Every element kind, as the writer writes it, white space aside; a rik_command with some switches off. */
    private static final String GROUP = "<stage_group dir=\"/g\" env=\"A=1" + File.pathSeparator + "B=2\" name=\"group\">"
            + "<condition_group logic=\"OR\"><condition_group logic=\"NOT\"><extension_condition><class_name>x.C"
            + "</class_name><argument> padded </argument><note>n</note></extension_condition></condition_group>"
            + "<ar_version_condition operation=\"LESS_THAN\" patch_operand=\"2\" version_operand=\"7.6.04\"/>"
            + "<property_condition guid=\"G1\" ignore_case=\"true\" operand=\"yes\" operation=\"CONTAINS\" "
            + "property_name=\"p\" status=\"1\"/><version_condition guid=\"G2\" operation=\"EQUALS_TO\" "
            + "patch_operand=\"1\" version_operand=\"8.1.00\"/></condition_group><install_mode type=\"FRESH\"/>"
            + "<install_mode type=\"UPGRADE\"/><stage dir=\"/s\" env=\"C=3\" level=\"1\"><condition_group logic=\"AND\"/>"
            + "<command_group dir=\"/c\" env=\"D=4\" name=\"commands\"><condition_group logic=\"AND\"/><exec_command>"
            + "<executable>/bin/echo</executable><argument>hi</argument><output>echo.log</output>" + CODES
            + "</exec_command><note>n</note></command_group><driver_command><file_name>a.drv</file_name><output>"
            + "a.log</output>" + CODES + "</driver_command><cmdb_driver_command><file_name>b.drv</file_name>" + CODES
            + "</cmdb_driver_command><cmdb_diag_command><file_name>c.txt</file_name><output>c.log</output>" + CODES
            + "</cmdb_diag_command><start_ar_server_command wait_time=\"1000\">" + CODES + "</start_ar_server_command>"
            + "<stop_ar_server_command wait_time=\"2000\">" + CODES + "</stop_ar_server_command>"
            + "<restart_ar_server_command wait_time=\"3000\">" + CODES + "</restart_ar_server_command>"
            + "<extension_command><class_name>x.E</class_name><argument>a</argument><note>n</note></extension_command>"
            + "<rik_command><subcommand>appinfo</subcommand><guid>G3</guid><property_name>Version</property_name>"
            + "<mode>get</mode><property_status>2</property_status><no_new_log>true</no_new_log><bypass_off>true"
            + "</bypass_off>" + CODES + "</rik_command>"
            + "<configuration_command continue_with_errors=\"true\"/><note>n</note></stage><note>n</note></stage_group>";

    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    /**
     * Writes into memory and decodes as UTF-8; the output starts with a UTF-8 XML declaration, as
     * the round-trip test asserts.
     */
    private static String write(Installer installer) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RuleEngineInstallerDOMWriter(out).println(installer);
        return out.toString("UTF-8");
    }

    @Test
    public void readsEachKindOfSourceWithTheDtdFromTheClasspath() throws Exception
    {
        // The smallest installer, with only a name and a version, is enough to tell whether each
        // reader path parses at all.
        String xml = DOCTYPE + "<installer name=\"forms\" rule_engine_version=\"1.0.0\"/>";
        File file = folder_.newFile("forms.xml");
        FileHelper.writeStringToFile(xml, file);
        RuleEngineInstallerDOMReader reader = new RuleEngineInstallerDOMReader();

        assertEquals("forms", reader.readInstaller(new InputSource(new StringReader(xml))).getName());
        assertEquals("forms", reader.readInstaller(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getName());
        // The system id names a directory that does not exist, yet reading succeeds, so the DTD is
        // not resolved next to the document.
        assertEquals("forms", reader.readInstaller(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                "file:/no/such/dir/installer.xml").getName());
        assertEquals("forms", reader.readInstaller(file.toURI().toString()).getName());

        RuleEngineExecutor executor = new RuleEngineExecutor();
        executor.parseInputXmlFile(file);
        Installer installer = executor.getInstaller();
        assertEquals("forms", installer.getName());
        try
        {
            // A missing file raises IOException carrying a cause, and getInstaller still returns
            // the installer from the earlier parse instead of being cleared.
            executor.parseInputXmlFile(new File(folder_.getRoot(), "missing.xml"));
            fail();
        }
        catch (IOException e)
        {
            assertNotNull(e.getCause());
            assertSame(installer, executor.getInstaller());
        }
    }

    @Test
    public void writesAnInstallerThatReadsBackTheSame() throws Exception
    {
        // GROUP is wrapped in an installer, read into the model and written back out.
        String written = write(read(installer(GROUP)));

        // Only white space between a > and a < is removed, so the text " padded " survives.
        // Attributes and elements must match the writer's order exactly; GROUP lists attributes
        // alphabetically (dir, env, name).
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + installer(GROUP),
                written.trim().replaceAll(">\\s+<", "><"));
        // A second round trip must give the same text, white space included, so the writer's
        // output is stable under reading.
        assertEquals(written, write(read(written)));

        // A stage's condition must be a condition group; the writer tells its caller otherwise.
        Stage stage = new Stage("1", new PropertyCondition("G", "p", "yes"), new ArrayList<Command>(), null, null, null);
        try
        {
            // The writer's cast fails, and it reports this as a ParserConfigurationException whose
            // cause is the ClassCastException.
            write(new Installer("test", "1.0.0", Arrays.asList(new StageGroup("group", null,
                    new ArrayList<InstallMode>(), Arrays.asList(stage), null, null, null))));
            fail();
        }
        catch (ParserConfigurationException e)
        {
            assertTrue(e.getCause() instanceof ClassCastException);
        }
    }

    @Test
    public void aCommandWrittenWithoutItsOptionalPartsStillFails() throws Exception
    {
        ExecutionContext context = new ExecutionContext();
        context.setDir(folder_.getRoot().getPath());
        // The command built by sh has no output or exit_code_interpreter, so what is written back
        // lacks those elements.
        String written = write(read(installer(group("group", stage("1", "<command_group>" + sh("exit 1")
                + "</command_group>")))));
        try
        {
            InstallerRuns.execute(read(written), context);
            fail(written);
        }
        catch (RuleEngineExecutionException e)
        {
            // Exit 1 still fails after the round trip, even though no failure codes were written;
            // the message names the code.
            assertTrue(e.getCause().getMessage().contains("exit code of 1"));
        }
    }
}
