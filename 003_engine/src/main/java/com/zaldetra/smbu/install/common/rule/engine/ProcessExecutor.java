/*
 * Runs an external command through InteractiveProcessHelper and turns the outcome into a
 * ProcessExecutionResult. Each run call records the given OutputPolicy in shared state, builds the
 * working directory and environment from the ExecutionContext, and starts the helper with this
 * executor as its listener argument. Standard-output lines arriving at receiveNormalMessage go to
 * that policy and then to every registered listener, while error lines go to the listeners only.
 * The nested OutputPolicy classes decide where lines end up: discarded, appended to a file, kept
 * in memory, or passed on to several policies.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ProcessExecutor implements ProcessListener
{
    /**
     * Shared package-level instance; its listener list, wait time and current output policy are
     * shared by every caller that uses it.
     */
    static final ProcessExecutor instance = new ProcessExecutor();

    /**
     * Set by each run call before the process starts and read by receiveNormalMessage; it still
     * points at the last policy after run returns.
     */
    private OutputPolicy outputPolicy_;

    /**
     * addProcessListener ignores a listener that is already present, so each listener appears here
     * at most once.
     */
    private Vector<ProcessListener> listeners_;

    /**
     * Handed to the helper's setTimeout on every run; stays 0 until setWaitTime changes it.
     */
    private long waitTime = 0;

    protected ProcessExecutor()
    {
        listeners_ = new Vector<ProcessListener>();
    }

    public void addProcessListener(ProcessListener listener) {
        if (!listeners_.contains(listener)) {
            listeners_.add(listener);
        }
    }

    public void removeProcessListener(ProcessListener listener)
    {
        if (listeners_.contains(listener))
        {
            listeners_.remove(listener);
        }
    }

    /**
     * Launch a process given the CommandArray, discarding its output.
     *
     * @param commandArray
     *            The command and its arguments.
     * @return An {@link ProcessExecutionResult} object
     */
    public ProcessExecutionResult run(CommandArray commandArray,ExecutionContext executionContext)
    {
        return run(commandArray, executionContext, ProcessExecutor.NullOutputPolicy.instance);
    }

    /**
     * Launch a process given the CommandArray, sending its standard output to the given output policy.
     */
    public ProcessExecutionResult run(CommandArray commandArray, ExecutionContext executionContext, final OutputPolicy outputPolicy)
    {
        // A null dir path, or one that is not an existing directory, leaves dir null, and null is
        // then what the helper receives as its working directory.
        File dir = null;
        String dirPath = executionContext.getDir();
        if (dirPath != null) {
            dir = new File(dirPath);
            if (!dir.isDirectory())
            {
                dir = null;
            }
        }
        outputPolicy_ = outputPolicy;

        // Arrays.asList gives a fixed-size list view over the command's string array.
        List<String> command = Arrays.asList(commandArray.toStringArray());
        String[] environmentVariables = executionContext.getEnvironmentVariables(); // environmentVariables format: name=value
        Map<String, String> environment = null;
        // Without environment variables from the context, the helper gets a null map rather than
        // an empty one.
        if (environmentVariables != null) {
            environment = new HashMap<String, String>();
            for(int i=0; i<environmentVariables.length; i++) {
                // The name ends at the first "=", so "A=" gives an empty value and "A=b=c" the
                // value "b=c". An entry without "=" is skipped.
                String[] nameValue = environmentVariables[i].split("=", 2);
                if (nameValue != null && nameValue.length == 2) {
                    environment.put(nameValue[0], nameValue[1]);
                }
            }
        }

        // The command list fills both of the helper's list parameters, and this executor is passed
        // as the listener argument, whose ProcessListener methods are implemented below.
        final InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(this, command, command, environment);
        // execute it
        interactiveProcessHelper.setWorkingDirectory(dir);

        try {
            // waitTime is read on every run, so a change made through setWaitTime applies to the
            // next run on this executor.
            interactiveProcessHelper.setTimeout(waitTime);
            interactiveProcessHelper.execute();
        } catch (final InterruptedException ie) {
            // An interrupt is reported as COMPLETED with exit code -1, so the command's exit code
            // interpreter decides what it means. The thread stays interrupted for its caller.
            Thread.currentThread().interrupt();
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED, -1);
        } catch (final Exception e) {
            Log.getInstance().logSevereMessage(this, "Unable to launch process "+ commandArray, e.toString());
            // Any other failure yields UNABLE_TO_LAUNCH; its Integer.MIN_VALUE exit code is only
            // visible through toString, since getExitCode throws IllegalStateException for this
            // type.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.UNABLE_TO_LAUNCH, Integer.MIN_VALUE);
        }


        // Reached only after execute returns normally, so the helper's exit value becomes the exit
        // code of a COMPLETED result.
        int exitCode = interactiveProcessHelper.exitValue();
        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED, exitCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receiveNormalMessage(String message)
    {
        // The null check covers calls before any run has set a policy; only standard-output
        // messages are written to the policy.
        if(outputPolicy_ != null){
            outputPolicy_.println(message);
        }

        Vector listeners;
        // Listeners are copied under the class lock and notified from the copy, so a listener
        // added or removed during dispatch does not disturb this loop.
        synchronized(ProcessExecutor.class){
            listeners = (Vector) listeners_.clone();
        }
        Iterator iter = listeners.iterator();
        while(iter.hasNext()){
            ((ProcessListener)iter.next()).receiveNormalMessage(message);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void receiveErrorMessage(String message)
    {
        // Error lines are not written to the output policy; they only reach the listeners, again
        // through a snapshot copy.
        Vector listeners;
        synchronized(ProcessExecutor.class){
            listeners = (Vector) listeners_.clone();
        }
        Iterator iter = listeners.iterator();
        while(iter.hasNext()){
            ((ProcessListener)iter.next()).receiveErrorMessage(message);
        }
    }

    public void sendMessage(String message) throws IOException
    {

    }

    public static String[] parseEnv()
    {
        return null;
    }

    /**
     * Output policy for the process.
     */
    public static interface OutputPolicy{

        /**
         * Receives one line of process output at a time.
         */
        void println(String message);

        /**
         * ProcessBasedCommand.execute calls this once, after run has returned.
         */
        void close();
    }

    public static interface MemoryStorageOutputPolicy extends OutputPolicy{

        /**
         * Memory-backed policies let callers read the captured output after the run.
         */
        String getFirstLineOfOutput();

        Iterable<String> getOutput();
    }

    public static class NullOutputPolicy implements OutputPolicy{

        /**
         * Single shared instance; the private constructor stops others being made, and both of its
         * methods do nothing.
         */
        public static final NullOutputPolicy instance = new NullOutputPolicy();

        private NullOutputPolicy(){
        }

        @Override
        public void println(String message) {
        }

        @Override
        public void close() {
        }
    }

    public static class FileOutputPolicy implements OutputPolicy{

        private final FileWriter fileWriter;
        private final File file;

        /**
         * Opens the file in append mode, so output from later runs is added after earlier content;
         * missing parent directories are created first, and an IOException from opening propagates
         * to the caller.
         */
        public FileOutputPolicy(final File file) throws IOException {

            this.file = file;

            // Make sure we have directory for the log file
            file.getParentFile().mkdirs();

            // Try to touch the log file
            fileWriter = new FileWriter(file, true /* append */);
        }

        @Override
        public void println(String message) {
            // A message equal to "null" in any letter case is dropped; others are written with the
            // platform line separator, and a write failure is logged rather than thrown.
            if (message.equalsIgnoreCase("null")) return;
            try {
                fileWriter.write(message);
                fileWriter.write(SystemProperties.getLineSeparator());
            } catch (final IOException e) {
                Log.getInstance().logThrowable(this, "1 " + e.getMessage(), null, e);
            }
        }

        @Override
        public void close() {
            // Flush and close each log their own failure, so a failed flush does not prevent the
            // close.
            try{
                fileWriter.flush();
            } catch (final IOException e){
                Log.getInstance().logThrowable(this, "2 " + e.getMessage(), null, e);
            }
            try {
                fileWriter.close();
            } catch (final IOException ignore) {
                Log.getInstance().logThrowable(this, "", null, ignore);
            }
            // An empty file is deleted, so a run that writes nothing into a new or empty file
            // leaves no file behind, while a file with earlier content stays.
            if (file.length() == 0){
                file.delete();
            }
        }
    }

    public static class StoreAllOutputPolicy implements MemoryStorageOutputPolicy
    {

        /**
         * Each message takes two entries, the line and then a separator: println("a") then
         * println("b") gives [a, sep, b, sep].
         */
        private final List<String> sysout = new ArrayList<String>();

        @Override
        public synchronized void println(String message)
        {
            if (message.equalsIgnoreCase("null")) return;
            sysout.add(message);
            sysout.add(SystemProperties.getLineSeparator());
        }

        @Override
        public void close()
        {

        }

        @Override
        public synchronized String getFirstLineOfOutput()
        {
            // Entry 0 is the first stored line; with nothing stored, ArrayList.get throws
            // IndexOutOfBoundsException.
            return sysout.get(0);
        }

        @Override
        public synchronized Iterable<String> getOutput()
        {
            // Returns a copy, so the caller can iterate while output is still arriving; joining
            // the entries in order rebuilds the text.
            return new ArrayList<String>(sysout);
        }
    }

    public static class FirstLineOnlyOutputPolicy implements MemoryStorageOutputPolicy
    {

        private String firstLine = null;

        @Override
        public void println(String message)
        {
            // Only the first accepted message is kept; later lines leave the field alone.
            if (message.equalsIgnoreCase("null")) return;
            if (firstLine == null)
                firstLine = message;
        }

        @Override
        public void close()
        {

        }

        @Override
        public String getFirstLineOfOutput()
        {
            // Stays null until a message other than "null" has arrived.
            return firstLine;
        }

        @Override
        public Iterable<String> getOutput()
        {
            // Always a one-element list, whose element is null when no line was captured.
            List<String> s = new ArrayList<String>();
            s.add(firstLine);
            return s;
        }

    }

    public static class MultiOutputPolicy implements OutputPolicy
    {

        /**
         * Policies receive each line and the close call in the order they were added; a policy
         * added twice receives everything twice.
         */
        private final List<OutputPolicy> policies = new ArrayList<OutputPolicy>();

        public synchronized void addOutputPolicy(OutputPolicy outputPolicy)
        {
            this.policies.add(outputPolicy);
        }

        @Override
        public synchronized void close()
        {
            for (OutputPolicy outputPolicy : this.policies)
            {
                outputPolicy.close();
            }
        }

        @Override
        public synchronized void println(String message)
        {
            for (OutputPolicy outputPolicy : this.policies)
            {
                outputPolicy.println(message);
            }
        }
    }

    public void setWaitTime(long waitTime)
    {
        this.waitTime = waitTime;
    }

    /**
     * Thread that reads a stream line by line until end of stream, appending each line with the
     * platform line separator to a buffer whose text getContents returns.
     */
    class StreamGobbler extends Thread
    {
        private InputStream inputStream;
        private StringBuffer buffer = new StringBuffer();

        StreamGobbler(InputStream inputStream)
        {
            this.inputStream = inputStream;
        }

        @Override
        public void run()
        {
            try
            {
                String ls = SystemProperties.getLineSeparator();
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(this.inputStream));
                this.buffer = new StringBuffer();
                String line = null;
                while((line = bufferedReader.readLine()) != null)
                    this.buffer.append(line).append(ls);
            }
            catch(IOException ioe)
            {
                // A read failure prints the stack trace and ends the thread, keeping whatever was
                // read so far.
                ioe.printStackTrace();
            }
        }

        public synchronized String getContents()
        {
             return this.buffer.toString();
        }
    }
}
