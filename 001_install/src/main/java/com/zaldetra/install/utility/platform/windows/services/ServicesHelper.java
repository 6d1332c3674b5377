package com.zaldetra.install.utility.platform.windows.services;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Controls Windows services with Windows' service control tool sc.exe. Results are sc's exit
 * codes, which are the Win32 error codes: 0 for success, for example 1053 when the service did not
 * answer in time, 1060 when it does not exist. States are the Win32 SERVICE_* numbers, 1 (STOPPED)
 * to 7 (PAUSED), and -1 when the state can't be read. One instance is shared.
 */
public class ServicesHelper
{
    private static final ServicesHelper instance_ = new ServicesHelper();

    private static final int ERROR_SERVICE_REQUEST_TIMEOUT = 1053;

    private static final String[] STATES = { "STOPPED", "START_PENDING", "STOP_PENDING", "RUNNING",
            "CONTINUE_PENDING", "PAUSE_PENDING", "PAUSED" };

    private static final Pattern STATE = Pattern.compile("\\s*STATE\\s*:\\s*(\\d+).*");
    private static final Pattern PID = Pattern.compile("\\s*PID\\s*:\\s*(\\d+).*");
    private static final Pattern SERVICE_NAME = Pattern.compile("\\s*SERVICE_NAME\\s*:\\s*(.+)");

    private long waitTime_ = 60000;

    /**
     * Returns the shared instance.
     */
    public static ServicesHelper getInstance()
    {
        return instance_;
    }

    /**
     * Returns how many ms each sc.exe run may take before it is ended.
     */
    public long getWaitTime()
    {
        return waitTime_;
    }

    /**
     * Sets how many ms each sc.exe run may take before it is ended; 0 means no limit.
     */
    public void setWaitTime(long waitTime)
    {
        waitTime_ = waitTime;
    }

    /**
     * Creates a service ("sc create", then "sc description" when a description is given). The
     * handle access is that of sc itself, so desiredAccess is not passed on.
     *
     * @param serviceType 16 (SERVICE_WIN32_OWN_PROCESS) or 32 (SERVICE_WIN32_SHARE_PROCESS)
     * @param startType boot, system, auto, demand or disabled
     * @param errorControl normal, severe, critical or ignore
     * @param loadOrderGroup the load ordering group, null for none
     * @param dependencies the names of the services this one needs, null for none
     * @param account the account the service runs as, null for LocalSystem
     * @param password the account's password, null for none
     * @param description the service's description, null for none
     * @return sc's exit code
     */
    public int createService(String name, String displayName, int desiredAccess, int serviceType, String startType,
            String errorControl, String binaryPath, String loadOrderGroup, List<String> dependencies, String account,
            String password, String description) throws IOException
    {
        if (serviceType != 16 && serviceType != 32)
        {
            throw new IllegalArgumentException("Unsupported service type " + serviceType);
        }
        List<String> command = new ArrayList<String>(Arrays.asList("sc", "create", name, "binPath=", binaryPath,
                "type=", serviceType == 16 ? "own" : "share", "start=", startType, "error=", errorControl,
                "DisplayName=", displayName));
        addOption(command, "group=", loadOrderGroup);
        addOption(command, "depend=", dependencies == null ? null : String.join("/", dependencies));
        addOption(command, "obj=", account);
        addOption(command, "password=", password);
        int result = run(new ArrayList<String>(), command.toArray(new String[command.size()]));
        if (result == 0 && description != null)
        {
            result = run(new ArrayList<String>(), "sc", "description", name, description);
        }
        return result;
    }

    /**
     * Deletes a service ("sc delete").
     *
     * @return sc's exit code
     */
    public int delete(String name) throws IOException
    {
        return run(new ArrayList<String>(), "sc", "delete", name);
    }

    /**
     * Returns the names of the services that depend on the service ("sc enumdepend").
     *
     * @throws IOException when sc fails, for example because the service does not exist
     */
    public List<String> getDependingServiceNames(String name) throws IOException
    {
        List<String> output = new ArrayList<String>();
        int result = run(output, "sc", "enumdepend", name, "65536");
        if (result != 0)
        {
            throw new IOException("sc enumdepend " + name + " failed with " + result + ": " + output);
        }
        List<String> names = new ArrayList<String>();
        for (String line : output)
        {
            Matcher matcher = SERVICE_NAME.matcher(line);
            if (matcher.matches())
            {
                names.add(matcher.group(1).trim());
            }
        }
        return names;
    }

    /**
     * Ends the Services console (mmc.exe with the window title "Services"), which can keep a
     * service from being stopped or deleted.
     */
    public void makeSureServiceControlPanelWindowIsClosed() throws IOException
    {
        run(new ArrayList<String>(), "taskkill", "/F", "/IM", "mmc.exe", "/FI", "WINDOWTITLE eq Services");
    }

    /**
     * Returns the state of the service ("sc queryex"): a Win32 SERVICE_* number, -1 when it can't
     * be read, for example because the service does not exist.
     */
    public int getServiceState(String name) throws IOException
    {
        String state = query(name, STATE);
        return state == null ? -1 : Integer.parseInt(state);
    }

    /**
     * Returns the name of a Win32 SERVICE_* state, for example "RUNNING" for 4.
     */
    public static String translateState(int state)
    {
        return state >= 1 && state <= STATES.length ? STATES[state - 1] : "UNKNOWN (" + state + ")";
    }

    /**
     * Asks the service to stop ("sc stop") without waiting for it to be stopped.
     *
     * @return sc's exit code
     */
    public int stop(String name) throws IOException
    {
        return run(new ArrayList<String>(), "sc", "stop", name);
    }

    /**
     * Starts the service ("sc start") without waiting for it to be running.
     *
     * @return sc's exit code
     */
    public int start(String name) throws IOException
    {
        return run(new ArrayList<String>(), "sc", "start", name);
    }

    /**
     * Returns whether the code is 1053, the service not answering the request in time.
     */
    public boolean wasReturnCodeATimeout(int returnCode)
    {
        return returnCode == ERROR_SERVICE_REQUEST_TIMEOUT;
    }

    /**
     * Returns the process id of the service ("sc queryex"), -1 when it has none.
     *
     * @throws IOException when sc can't be run
     */
    public long getServicePid(String name) throws IOException
    {
        String pid = query(name, PID);
        return pid == null || Long.parseLong(pid) == 0 ? -1 : Long.parseLong(pid);
    }

    /**
     * Returns group 1 of the first line of "sc queryex" matching the pattern, null when none does.
     */
    private String query(String name, Pattern pattern) throws IOException
    {
        List<String> output = new ArrayList<String>();
        run(output, "sc", "queryex", name);
        for (String line : output)
        {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches())
            {
                return matcher.group(1);
            }
        }
        return null;
    }

    private static void addOption(List<String> command, String option, String value)
    {
        if (value != null)
        {
            command.add(option);
            command.add(value);
        }
    }

    /**
     * Runs the command, collecting its output lines, and returns its exit value.
     */
    private int run(final List<String> output, String... command) throws IOException
    {
        InteractiveProcessHelper helper = new InteractiveProcessHelper(new ProcessListener()
        {
            public void receiveNormalMessage(String message)
            {
                output.add(message);
            }

            public void receiveErrorMessage(String message)
            {
                output.add(message);
            }

            public void sendMessage(String message)
            {
            }
        }, Arrays.asList(command));
        helper.setTimeout(waitTime_);
        try
        {
            helper.execute();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while running " + command[0] + " " + command[1]);
        }
        Log.getInstance().logConfigMessage(this, command[0] + " " + command[1] + " " + command[2] + " returned " + helper.exitValue(), null);
        return helper.exitValue();
    }
}
