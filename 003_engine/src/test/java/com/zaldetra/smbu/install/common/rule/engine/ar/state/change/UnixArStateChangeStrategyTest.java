/*
 * Drives UnixArStateChangeStrategy against AR homes whose bin/arsystem links to the script in
 * ArServerStandIns.STUBS. After each step it checks whether an arserverd process with the home
 * path in its command exists, and what exit code a rik ping returns. The static setters for home
 * and server name, followed by init, shape every later call, so each test sets them before acting.
 * Finally blocks run "arsystem stop" on the home, so no server outlives a test. A separate test
 * installs and uninstalls a service through ARServerServiceHelper and checks the files it leaves
 * under /etc.
 */
package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.install.utility.platform.SystemProcess;
import com.zaldetra.install.utility.platform.SystemProcessHelper;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.ArServerStandIns;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E13: start, stop and restart of the AR server on Unix through the AR home's bin/arsystem
 * (stand-in), and the AR server service install and uninstall on Linux.
 */
public class UnixArStateChangeStrategyTest
{
    /**
     * One temporary folder for the whole class, so each test asks for its own subfolder name
     * ("arhome", "arhome2"); TemporaryFolder.newFolder throws if the name already exists.
     */
    @ClassRule
    public static final TemporaryFolder FOLDER = new TemporaryFolder();

    private static final File ARSYSTEM = new File(ArServerStandIns.STUBS, "arhome/bin/arsystem");

    /**
     * Matches on both the process name and the home path, so a server started from another home
     * does not count.
     */
    private static boolean arserverdRuns(File home) throws Exception
    {
        for (SystemProcess process : new SystemProcessHelper().getRunningProcesses())
        {
            if (process.getName().equals("arserverd") && process.getCommand().contains(home.getPath()))
            {
                return true;
            }
        }
        return false;
    }

    private static void execute(String command) throws Exception
    {
        // Wraps one command element, with a wait_time of 30000, in a one-stage installer and runs
        // it in the folder root.
        ArServerStandIns.execute("<stage level=\"1\"><" + command + " wait_time=\"30000\"/></stage>", FOLDER.getRoot());
    }

    @Test(timeout = 180000)
    public void stopsStartsAndRestartsTheServer() throws Exception
    {
        File home = FOLDER.newFolder("arhome");
        new File(home, "bin").mkdir();
        Files.createSymbolicLink(new File(home, "bin/arsystem").toPath(), ARSYSTEM.toPath());
        ArServerStandIns.setUp(new File(home, "conf/arserver.properties"));
        UnixArStateChangeStrategy.setARServerHome(home.getPath());
        UnixArStateChangeStrategy.setServerName(ArServerStandIns.SERVER);
        // The home and server name are set before init, which the second test repeats in the same
        // order.
        UnixArStateChangeStrategy.init();
        try
        {
            execute("stop_ar_server_command");
            assertFalse(arserverdRuns(home));
            // After a stop, ping is expected to exit with 90; after a start or restart, with 0.
            assertEquals(90, RikUtil.ping(ArServerStandIns.demo()).getExitCode());

            execute("start_ar_server_command");
            assertTrue(arserverdRuns(home));
            assertEquals(0, RikUtil.ping(ArServerStandIns.demo()).getExitCode());

            execute("restart_ar_server_command");
            assertTrue(arserverdRuns(home));
            assertEquals(0, RikUtil.ping(ArServerStandIns.demo()).getExitCode());
        }
        finally
        {
            // Stops the server whatever the outcome, so no arserverd keeps running into later
            // tests.
            new ProcessBuilder(new File(home, "bin/arsystem").getPath(), "stop").inheritIO().start().waitFor();
        }
    }

    /**
     * Builds a context that logs in as Demo with the given password to ArServerStandIns.SERVER.
     */
    private static ExecutionContext login(String password)
    {
        ExecutionContext context = new ExecutionContext();
        context.setConnectionArguments(new ArServerConnectionArguments("Demo", password, ArServerStandIns.SERVER, "0"));
        return context;
    }

    /**
     * A start whose server never answers, a restart whose script fails and a stop after which the
     * server still answers all fail.
     */
    @Test(timeout = 180000)
    public void failsWhenTheScriptFailsOrTheServerDoesNotFollow() throws Exception
    {
        File home = FOLDER.newFolder("arhome2");
        new File(home, "bin").mkdir();
        Files.createSymbolicLink(new File(home, "bin/arsystem").toPath(), ARSYSTEM.toPath());
        File failing = FOLDER.newFolder("failing");
        new File(failing, "bin").mkdir();
        File script = new File(failing, "bin/arsystem");
        // For any first argument but "stop" this script exits 3; for "stop" the test succeeds and
        // the script ends with status 0.
        Files.write(script.toPath(), "#!/bin/sh\n[ \"$1\" = stop ] || exit 3\n".getBytes("UTF-8"));
        script.setExecutable(true);
        ArServerStandIns.setUp(new File(home, "conf/arserver.properties"));
        UnixArStateChangeStrategy.setServerName(ArServerStandIns.SERVER);
        UnixArStateChangeStrategy.init();
        UnixArStateChangeStrategy strategy = new UnixArStateChangeStrategy(15000);
        try
        {
            UnixArStateChangeStrategy.setARServerHome(home.getPath());
            try
            {
                // The catch checks that arserverd did start, so the failure comes from the login
                // with the wrong password getting no good answer, not from the script.
                strategy.start(login("wrong"));
                fail("start");
            }
            catch (CommandExecutionException e)
            {
                assertTrue(arserverdRuns(home));
            }

            // From here on the home is the failing script, so restart's start step exits 3 even
            // with a fresh service start requested.
            UnixArStateChangeStrategy.setARServerHome(failing.getPath());
            ExecutionContext freshStart = login("");
            freshStart.setFreshARserverServiceStart(true);
            try
            {
                strategy.restart(freshStart);
                fail("restart");
            }
            catch (CommandExecutionException e)
            {
                // expected
            }
            try
            {
                // The failing script's "stop" exits 0 but does nothing, so the server started from
                // "arhome2" keeps answering and stop must throw.
                strategy.stop(login(""));
                fail("stop");
            }
            catch (CommandExecutionException e)
            {
                // expected
            }
        }
        finally
        {
            new ProcessBuilder(new File(home, "bin/arsystem").getPath(), "stop").inheritIO().start().waitFor();
        }
    }

    @Test
    public void installsAndUninstallsTheService() throws Exception
    {
        // The nanoTime suffix gives each run its own service name, so files left from an earlier
        // run can't collide.
        String service = "arstandin-test-" + System.nanoTime();
        ARServerServiceHelper helper = new ARServerServiceHelper(service, ARSYSTEM);
        int uninstalled;
        try
        {
            assertEquals(0, helper.install());
            assertTrue(new File("/etc/init.d/" + service).canExecute());
            // Install leaves an executable script in /etc/init.d and an S98 start link in
            // /etc/rc3.d.
            assertTrue(Files.isSymbolicLink(new File("/etc/rc3.d/S98" + service).toPath()));
        }
        finally
        {
            // Uninstall runs in finally so a failed assert still removes the service; its result
            // is checked only after that.
            uninstalled = helper.uninstall();
        }
        assertEquals(0, uninstalled);
        assertFalse(new File("/etc/init.d/" + service).exists());
    }
}
