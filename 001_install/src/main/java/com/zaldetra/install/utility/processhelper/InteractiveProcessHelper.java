package com.zaldetra.install.utility.processhelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Runs a process to its end. Every line it writes to standard output or standard error is kept
 * until clearOutput and handed to the listener, if there is one.
 */
public class InteractiveProcessHelper
{
    private ProcessListener listener_;
    private List<String> command_;
    private List<String> displayCommand_;
    private Map<String, String> environment_;
    private File workingDirectory_;
    private long timeout_ = 0;
    private int exitValue_ = -1;
    private List<String> output_ = new ArrayList<String>();

    public InteractiveProcessHelper(List<String> command)
    {
        this(null, command);
    }

    public InteractiveProcessHelper(ProcessListener listener, List<String> command)
    {
        this(listener, command, command, null);
    }

    /**
     * @param displayCommand the command as it is shown in messages
     * @param environment the child's whole environment; null inherits this process's environment
     */
    public InteractiveProcessHelper(ProcessListener listener, List<String> command, List<String> displayCommand, Map<String, String> environment)
    {
        listener_ = listener;
        command_ = command;
        displayCommand_ = displayCommand;
        environment_ = environment;
    }

    /**
     * Sets the directory the process starts in; null keeps this process's working directory.
     */
    public void setWorkingDirectory(File workingDirectory)
    {
        workingDirectory_ = workingDirectory;
    }

    /**
     * Sets how many milliseconds execute waits before it ends the process; 0 means no limit.
     */
    public void setTimeout(long timeout)
    {
        timeout_ = timeout;
    }

    /**
     * Starts the process and waits for its end, reading its output while it runs. A process still
     * running when the timeout passes is destroyed.
     *
     * @throws InterruptedException when the waiting thread is interrupted; the process is destroyed
     * @throws IOException when the process can't be started
     */
    public void execute() throws IOException, InterruptedException
    {
        ProcessBuilder builder = new ProcessBuilder(command_);
        builder.directory(workingDirectory_);
        if (environment_ != null)
        {
            builder.environment().clear();
            builder.environment().putAll(environment_);
        }
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException e)
        {
            throw new IOException("Could not start " + displayCommand_ + ": " + e.getMessage(), e);
        }
        process.getOutputStream().close();
        Thread outReader = read(process.getInputStream(), false);
        Thread errReader = read(process.getErrorStream(), true);
        try
        {
            if (timeout_ > 0)
            {
                if (!process.waitFor(timeout_, TimeUnit.MILLISECONDS))
                {
                    process.destroy();
                }
            }
            exitValue_ = process.waitFor();
            outReader.join();
            errReader.join();
        }
        catch (InterruptedException e)
        {
            process.destroy();
            throw e;
        }
    }

    /**
     * Returns the exit value of the last execute, -1 before one has ended.
     */
    public int exitValue()
    {
        return exitValue_;
    }

    /**
     * Forgets the output kept so far.
     */
    public synchronized void clearOutput()
    {
        output_.clear();
    }

    private Thread read(final InputStream stream, final boolean error)
    {
        Thread thread = new Thread("process output")
        {
            public void run()
            {
                try
                {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        receive(line, error);
                    }
                }
                catch (IOException e)
                {
                    // the stream closes when the process is destroyed
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Lines of both streams are handed on one at a time.
     */
    private synchronized void receive(String line, boolean error)
    {
        output_.add(line);
        if (listener_ != null)
        {
            if (error)
            {
                listener_.receiveErrorMessage(line);
            }
            else
            {
                listener_.receiveNormalMessage(line);
            }
        }
    }
}
