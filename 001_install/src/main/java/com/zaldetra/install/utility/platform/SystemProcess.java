package com.zaldetra.install.utility.platform;

/**
 * A process running on this system, as listed by {@link SystemProcessHelper}.
 */
public class SystemProcess
{
    private final String pid_;
    private final String ppid_;
    private final String name_;
    private final String command_;

    /**
     * @param pid the process id
     * @param ppid the parent's process id
     * @param name the name of the program
     * @param command the command line
     */
    public SystemProcess(String pid, String ppid, String name, String command)
    {
        pid_ = pid;
        ppid_ = ppid;
        name_ = name;
        command_ = command;
    }

    /**
     * Returns the process id.
     */
    public String getPid()
    {
        return pid_;
    }

    /**
     * Returns the parent's process id.
     */
    public String getPpid()
    {
        return ppid_;
    }

    /**
     * Returns the name of the program, for example "arserverd".
     */
    public String getName()
    {
        return name_;
    }

    /**
     * Returns the command line, program and arguments separated by spaces.
     */
    public String getCommand()
    {
        return command_;
    }
}
