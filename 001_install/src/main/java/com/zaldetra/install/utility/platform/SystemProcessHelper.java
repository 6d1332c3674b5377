package com.zaldetra.install.utility.platform;

import com.zaldetra.install.utility.platform.unix.linux.LinuxOperatingSystemFamily;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the processes running on this system: on Linux from /proc, on Windows through
 * "wmic process", elsewhere through "ps -eo pid,ppid,comm,args".
 */
public class SystemProcessHelper
{
    private final OperatingSystem os_ = new OperatingSystem();

    /**
     * Returns the running processes.
     *
     * @throws IOException when the list can't be read
     * @throws InterruptedException when interrupted while the listing program runs
     */
    public List<SystemProcess> getRunningProcesses() throws IOException, InterruptedException
    {
        List<SystemProcess> result = new ArrayList<SystemProcess>();
        if (LinuxOperatingSystemFamily.isMember(os_))
        {
            for (File dir : new File("/proc").listFiles())
            {
                if (dir.getName().matches("\\d+"))
                {
                    try
                    {
                        // stat is "pid (name) state ppid ..."; the name may itself hold spaces and parentheses
                        String stat = new String(Files.readAllBytes(new File(dir, "stat").toPath()), Charset.defaultCharset());
                        int close = stat.lastIndexOf(')');
                        String name = stat.substring(stat.indexOf('(') + 1, close);
                        String ppid = stat.substring(close + 2).split(" ")[1];
                        String command = new String(Files.readAllBytes(new File(dir, "cmdline").toPath()), Charset.defaultCharset()).replace('\0', ' ').trim();
                        result.add(new SystemProcess(dir.getName(), ppid, name, command.isEmpty() ? name : command));
                    }
                    catch (IOException e)
                    {
                        // the process ended while being read
                    }
                }
            }
        }
        else if (WindowsOperatingSystemFamily.isMember(os_))
        {
            // csv columns are Node,CommandLine,Name,ParentProcessId,ProcessId; the command line may hold commas
            for (String line : run("wmic", "process", "get", "ProcessId,ParentProcessId,Name,CommandLine", "/format:csv"))
            {
                String[] fields = line.trim().split(",", -1);
                int n = fields.length;
                if (n >= 5 && fields[n - 1].matches("\\d+"))
                {
                    String command = line.trim().substring(fields[0].length() + 1);
                    command = command.substring(0, command.length() - fields[n - 3].length() - fields[n - 2].length() - fields[n - 1].length() - 3);
                    result.add(new SystemProcess(fields[n - 1], fields[n - 2], fields[n - 3], command));
                }
            }
        }
        else
        {
            for (String line : run("ps", "-eo", "pid,ppid,comm,args"))
            {
                String[] fields = line.trim().split("\\s+", 4);
                if (fields.length >= 3 && fields[0].matches("\\d+"))
                {
                    result.add(new SystemProcess(fields[0], fields[1], fields[2], fields.length == 4 ? fields[3] : fields[2]));
                }
            }
        }
        return result;
    }

    /**
     * Runs a program and returns the lines of its standard output.
     */
    private List<String> run(String... command) throws IOException, InterruptedException
    {
        final List<String> lines = new ArrayList<String>();
        new InteractiveProcessHelper(new ProcessListener()
        {
            public void receiveNormalMessage(String message)
            {
                lines.add(message);
            }

            public void receiveErrorMessage(String message)
            {
            }

            public void sendMessage(String message)
            {
            }
        }, Arrays.asList(command)).execute();
        return lines;
    }
}
