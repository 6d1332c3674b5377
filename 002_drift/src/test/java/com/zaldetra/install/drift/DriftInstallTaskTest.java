/*
 * Runs the install job's steps in main's order against a freshly rebuilt AR home and a copy of the
 * server data, then checks the copied jar and the plugin configuration. Connection settings are
 * static fields of DriftInstallTask set by login(), so they carry over between tests. run() starts
 * a separate JVM to see how main and isARInstalled behave with no console or no AR home variable.
 */
package com.zaldetra.install.drift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldetra.install.utility.io.FileHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

/**
 * The install job through the methods main calls, in its order. The build runs this test in
 * target/drift-test, the tool's install folder, with BMC_AR_SYSTEM_HOME at its arhome folder, a
 * copy of the stand-in AR home.
 */
public class DriftInstallTaskTest
{
    /**
     * Resolved against the working directory the build runs the test in.
     */
    private static final Path STUBS = Paths.get("../../../stubs");
    /**
     * The environment variable must be set; otherwise getenv returns null and the File constructor
     * throws NullPointerException.
     */
    private File arHome_ = new File(System.getenv("BMC_AR_SYSTEM_HOME"));
    private File data_ = new File("arserver.properties");

    @Before
    public void setUp() throws Exception
    {
        // Removes whatever an earlier test left behind, then rebuilds only the pluginsvr folder
        // and the two template files.
        FileHelper.deleteFile(arHome_);
        Files.createDirectories(arHome_.toPath().resolve("pluginsvr"));
        Files.copy(STUBS.resolve("arhome/ARSystemInstalledConfiguration.xml"), arHome_.toPath().resolve("ARSystemInstalledConfiguration.xml"));
        Files.copy(STUBS.resolve("arhome/pluginsvr/pluginsvr_config.xml"), arHome_.toPath().resolve("pluginsvr/pluginsvr_config.xml"));
        Files.createDirectories(Paths.get("lib"));
        // The jar to install holds "new" so that later reads can tell it apart from the second
        // run's "newer".
        Files.write(Paths.get("lib/sunlib.jar"), "new".getBytes());
        FileHelper.copyFile(STUBS.resolve("arserver/arserver.properties").toFile(), data_);
        // Points the task at this test's own copy of the server data.
        System.setProperty("ar.server.data", data_.getAbsolutePath());
    }

    @Test
    public void installsIntoTheArHomeOnceAnAdministratorLogsIn() throws Exception
    {
        DriftInstallTask task = new DriftInstallTask();
        login("Guest", "guest");
        // login only sets the static fields, so each getARServerConnection call has to read them
        // afresh. The three calls show a non-administrator rejected, a wrong password rejected and
        // Demo with an empty password accepted.
        assertFalse("not an administrator", task.getARServerConnection());
        login("Demo", "wrong");
        assertFalse("wrong password", task.getARServerConnection());
        login("Demo", "");
        assertTrue(task.getARServerConnection());

        assertTrue(task.preChecks());
        task.setValue();
        assertTrue(task.copyFile());
        task.updatePluginXML();
        File installed = new File(arHome_, "pluginsvr/sunlib.jar");
        assertEquals("new", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        String config = new String(Files.readAllBytes(arHome_.toPath().resolve("pluginsvr/pluginsvr_config.xml")), StandardCharsets.UTF_8);
        // Cuts the text from the JOBMGR.FILTERAPI entry up to REPORT.FILTERAPI, so the pathelement
        // must lie inside that plugin. Splitting with limit -1 keeps trailing empty pieces, giving
        // one more piece than there are matches, so the next assert demands exactly one sunlib.jar
        // in the whole file.
        String jobManager = config.substring(config.indexOf("JOBMGR.FILTERAPI"), config.indexOf("REPORT.FILTERAPI"));
        assertTrue(config, jobManager.contains("<pathelement type=\"location\">" + installed.getPath() + "</pathelement>"));
        assertEquals(config, 1, config.split("sunlib.jar", -1).length - 1);

        // A second run keeps the old jar as sunlib.jar_bak, and main then leaves the XML alone.
        Files.write(Paths.get("lib/sunlib.jar"), "newer".getBytes());
        // False here even though the copy still happens, as the two reads below show.
        assertFalse(task.copyFile());
        assertEquals("new", new String(Files.readAllBytes(arHome_.toPath().resolve("pluginsvr/sunlib.jar_bak")), StandardCharsets.UTF_8));
        assertEquals("newer", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void preChecksFailWithoutADriftInstance() throws Exception
    {
        String data = new String(Files.readAllBytes(data_.toPath()), StandardCharsets.ISO_8859_1);
        // Blanks every line starting with entry.SHARE ((?m) makes ^ and $ match per line), and
        // preChecks must then fail. ISO-8859-1 is the encoding Properties files use, so other
        // bytes survive the round trip.
        Files.write(data_.toPath(), data.replaceAll("(?m)^entry.SHARE.*$", "").getBytes(StandardCharsets.ISO_8859_1));
        login("Demo", "");
        assertFalse(new DriftInstallTask().preChecks());
    }

    @Test
    public void readsTheConnectionFromDriftProperties()
    {
        DriftInstallTask task = new DriftInstallTask();
        // getPropValue is expected to fill the static connection fields from the tool's
        // properties, replacing whatever an earlier login() left.
        task.getPropValue();
        assertEquals("Demo", DriftInstallTask.userName);
        assertTrue(task.getARServerConnection());
    }

    @Test
    public void failedStepsFailTheInstallation() throws Exception
    {
        // With no console, the task's main is expected to print this message. Without the AR home
        // variable, this class's main prints the missing-variable message followed by false.
        assertEquals("No console input to read, Installation Failed", run(DriftInstallTask.class, true));
        assertEquals("BMC_AR_SYSTEM_HOME environment variable not set\nfalse", run(DriftInstallTaskTest.class, false));

        // A truncated configuration leaves the AR home itself valid, so isARInstalled still holds
        // while updatePluginXML fails on the unparsable file.
        Files.write(arHome_.toPath().resolve("pluginsvr/pluginsvr_config.xml"), "<plugins>".getBytes());
        DriftInstallTask task = new DriftInstallTask();
        assertTrue(task.isARInstalled());
        assertFalse(task.updatePluginXML());
    }

    /**
     * Checks the AR home in a process started without BMC_AR_SYSTEM_HOME.
     */
    public static void main(String[] args)
    {
        System.out.print(new DriftInstallTask().isARInstalled());
    }

    /**
     * Runs a main class in a process of its own, without a console.
     */
    private static String run(Class<?> mainClass, boolean withArHome) throws Exception
    {
        // The child's output and error both go to this file. It is read only after the process
        // ends, so no pipe buffer can fill and block the child.
        File output = File.createTempFile("drift", ".out");
        ProcessBuilder builder = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass.getName());
        if (!withArHome)
        {
            // Changes only the builder's copy of the environment, so the variable is missing in
            // the child alone.
            builder.environment().remove("BMC_AR_SYSTEM_HOME");
        }
        Process process = builder.redirectErrorStream(true).redirectOutput(output).start();
        // Waits up to 30 s. destroyForcibly runs in every case so a hung child can't outlive the
        // test, and the assert then reports the hang.
        boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(mainClass.getName() + " has not ended", ended);
        // Drops log4j's own warning lines and the surrounding whitespace before the text is
        // compared.
        return new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).replaceAll("(?m)^log4j:.*\n", "").trim();
    }

    private static void login(String user, String password)
    {
        DriftInstallTask.userName = user;
        DriftInstallTask.password = password;
        // Port 0 and the server name are the same for every login; only the user and password
        // vary.
        DriftInstallTask.port = "0";
        DriftInstallTask.arServerName = "arserver.example";
    }
}
