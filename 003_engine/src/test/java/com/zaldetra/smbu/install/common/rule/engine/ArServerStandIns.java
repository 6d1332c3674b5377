package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.smbu.install.common.rule.engine.io.RuleEngineInstallerDOMReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * Points the engine at the AR server stand-ins in stubs/ with a test's own copy of the AR server
 * data, and runs installer XML through the engine.
 */
public final class ArServerStandIns
{
    /**
     * The server name in the AR server data template.
     */
    public static final String SERVER = "arserver.example";

    /**
     * The stubs module (tests run in 003_engine).
     */
    public static final File STUBS = new File("../stubs").getAbsoluteFile();

    private ArServerStandIns()
    {
    }

    /**
     * Copies the AR server data template to the given file and points the stand-ins and the engine
     * at it, with the rik log folder and the server's log folder beside it.
     *
     * @param data where the test's AR server data goes
     * @return data
     * @throws IOException when the template can't be copied
     */
    public static File setUp(File data) throws IOException
    {
        File dir = data.getAbsoluteFile().getParentFile();
        dir.mkdirs();
        Files.copy(new File(STUBS, "arserver/arserver.properties").toPath(), data.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("ar.server.data", data.getAbsolutePath());
        GlobalRuleEngineProperties.setDefaultEnvironmentVariables("AR_SERVER_DATA=" + data.getAbsolutePath());
        GlobalRuleEngineProperties.setRikFile(new File(STUBS, "bin/rik"));
        GlobalRuleEngineProperties.setDriverFile(new File(STUBS, "bin/driver"));
        GlobalRuleEngineProperties.setCmdbDriverFile(new File(STUBS, "bin/cmdbdriver"));
        GlobalRuleEngineProperties.setCmdbDiagFile(new File(STUBS, "bin/cmdbdiag"));
        GlobalRuleEngineProperties.setDefaultRikLogDir(dir);
        GlobalRuleEngineProperties.setDefaultRikLogFile("rik.log");
        GlobalRuleEngineProperties.setARDBLogsFolder(new File(dir, "Logs").getPath());
        return data;
    }

    /**
     * @return the administrator login of the template
     */
    public static ArServerConnectionArguments demo()
    {
        return new ArServerConnectionArguments("Demo", "", SERVER, "0");
    }

    /**
     * Parses an installer of one stage group holding the given stages and executes it as Demo in
     * the given directory.
     *
     * @param stages the stage elements
     * @param dir the context directory
     * @throws Exception when reading or executing fails
     */
    public static void execute(String stages, File dir) throws Exception
    {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE installer SYSTEM \"rule_engine.dtd\">"
                + "<installer name=\"test\" rule_engine_version=\"1.0.0\"><stage_group name=\"group\">" + stages
                + "</stage_group></installer>";
        ExecutionContext context = new ExecutionContext();
        context.setConnectionArguments(demo());
        context.setDir(dir.getPath());
        RuleEngineExecutor executor = new RuleEngineExecutor();
        executor.setInstaller(new RuleEngineInstallerDOMReader().readInstaller(
                new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        executor.setExecutionContext(context);
        executor.execute();
    }

    /**
     * @param data the AR server data
     * @return its current content
     * @throws IOException when it can't be read
     */
    public static Properties read(File data) throws IOException
    {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(data);
        try
        {
            properties.load(in);
        }
        finally
        {
            in.close();
        }
        return properties;
    }
}
