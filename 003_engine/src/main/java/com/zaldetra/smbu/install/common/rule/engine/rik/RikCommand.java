/*
 * Runs the rik program as one rule-engine command, either as an external process or, when the
 * global rik-java flag is set, through RIKUtilJava calls. Either way, the outcome is turned into
 * log entries, listener events and CommandExecutionException. execute first builds an environment
 * list with getEnv and installs it on the shared ExecutionContext, and may start tailing
 * arerror.log. It then delegates to executeContext and, on failure, gathers error lines into the
 * latest ProcessExecutionResult. Process output lands in the memory-storage output policy, which
 * getOutput and getFirstLineOfOutput read afterwards. A "RikMain- Returning N for" output line
 * overrides the return code kept in returnCode.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.processhelper.ProcessListener;
import com.zaldetra.install.utility.property.PropertyBundle;
import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutor;
import com.zaldetra.smbu.install.common.rule.engine.parsetaillog.ParseErrorFromLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This represents a command executed using the <i>rik</i> executable.
 */
public final class RikCommand extends ProcessBasedCommand {

    /**
     * Constructor, uses the {@link ExitCodeInterpreter#STANDARD} exit code interpreter and does not
     * set the <code>note</code>.
     * 
     * @param arguments the command line arguments that will be supplied to the <i>rik</i> program,
     *            cannot be null
     * @throws IllegalArgumentException if <code>arguments</code> is null
     */
    public RikCommand(final RikCommandLineArguments arguments) {
        // Delegates to the three-argument constructor, which in turn supplies a new
        // StoreAllOutputPolicy, so each command instance gets its own output store.
        this(arguments, ExitCodeInterpreter.STANDARD, null);
    }

    /**
     * Constructor, uses the {@link ProcessExecutor.StoreAllOutputPolicy}.
     * 
     * @see ProcessBasedCommand#ProcessBasedCommand(ExitCodeInterpreter, String)
     * @param arguments the command line arguments that will be supplied to the <i>rik</i> program,
     *            cannot be null
     * @param exitCodeInterpreter used to interpret the exit code of the program when it completes
     *            executing
     * @param note may be any text, and may be null
     * @throws IllegalArgumentException when <code>arguments</code> is null
     */
    public RikCommand(final RikCommandLineArguments arguments,
            final ExitCodeInterpreter exitCodeInterpreter, final String note) {
        // A fresh StoreAllOutputPolicy per instance means output from one command never mixes with
        // another command's output.
        this(arguments, exitCodeInterpreter, note, new ProcessExecutor.StoreAllOutputPolicy());
    }

    /**
     * Constructor.
     * 
     * @see ProcessBasedCommand#ProcessBasedCommand(ExitCodeInterpreter, String)
     * @param arguments the command line arguments that will be supplied to the <i>rik</i> program,
     *            cannot be null
     * @param exitCodeInterpreter used to interpret the exit code of the program when it completes
     *            executing
     * @param note may be any text, and may be null
     * @param outputPolicy determines how output from the executed program will be handled
     * @throws IllegalArgumentException when <code>arguments</code> is null
     */
    public RikCommand(final RikCommandLineArguments arguments,
            final ExitCodeInterpreter exitCodeInterpreter, final String note,
            final ProcessExecutor.MemoryStorageOutputPolicy outputPolicy) {
        super(exitCodeInterpreter, note);
        // The null check runs after the superclass constructor, so the base class is initialised
        // even for rejected arguments.
        if (arguments == null) {

            throw new IllegalArgumentException();
        }

        this.arguments = arguments;

        // The policy is not checked for null; getOutput, getFirstLineOfOutput and the output scans
        // in execute and executeContext all dereference it.
        this.outputPolicy = outputPolicy;
    }

    /**
     * @return the command line arguments that will be used, cannot be null
     */
    public RikCommandLineArguments getArguments() {
        return this.arguments;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CommandArray getCommandArray(final ExecutionContext executionContext) {

        // The command line is derived entirely from the arguments object, given the context it
        // will run in.
        return this.arguments.getCommandArray(executionContext);
    }

    /**
     * @return the first line of the output that resulted from execution, or null if there was no
     *         output
     */
    public String getFirstLineOfOutput() {
        // The loop only tests whether the output iterable yields at least one line. With no output
        // the method returns null without asking the policy for its first line.
        boolean contentFound = false;
        for (final String line : this.outputPolicy.getOutput()) {
            contentFound = true;
            break;
        }

        return (contentFound) ? this.outputPolicy.getFirstLineOfOutput() : null;
    }

    /**
     * @return the output produced during the execution of this command
     */
    public Iterable<String> getOutput() {

        // Returns what the policy holds at call time, so it reflects output only after execute or
        // executeContext has run.
        return this.outputPolicy.getOutput();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {

        // Output and returnCode are not part of this text, only the arguments, interpreter and
        // note.
        final StringBuilder builder = new StringBuilder();
        builder.append("[arguments=");
        builder.append(this.arguments);
        builder.append(",exitCodeInterpreter=");
        builder.append(getExitCodeInterpreter());
        builder.append(",note=");
        builder.append(getNote());
        builder.append("]");

        return builder.toString();
    }

    @Override
    protected String getCommandName() {

        // This name appears in every log message and exception text built by execute and
        // executeContext.
        return "RIK command";
    }

    @Override
    protected ProcessExecutor.OutputPolicy getOutputPolicy(final ExecutionContext executionContext)
            throws IOException {

        // Always the same instance held in the field, so the output the process executor writes is
        // what getOutput later reads.
        return this.outputPolicy;
    }

    /**
     * Builds the environment for the rik process as "NAME=value" strings, starting from the
     * context's variables only when a library-path variable applies to this OS.
     */
    public List<String> getEnv(final ExecutionContext executionContext) {

        String[] inherited = executionContext.getEnvironmentVariables();
        if (inherited == null) {
            inherited = new String[0];
        }

        // The JVM's os.name decides which library search path variable, if any, is set.
        final String os = System.getProperty("os.name");

        // The directory that contains the rik file is the one prepended to the library search
        // path.
        final String librariesInFeatureDirectory = GlobalRuleEngineProperties.getRikFile().getParent();
        String libPathEnvVar = null;
        // Checks run in order, so the first match wins. For example, "HP-UX" lowercases to
        // "hp-ux", matches none of the first two tests, and selects SHLIB_PATH. Names such as
        // "Windows 10" match nothing and leave the variable null.
        if (os.toLowerCase().contains("solaris") || os.toLowerCase().contains("sun")
                || os.toLowerCase().contains("linux")) {
            libPathEnvVar = "LD_LIBRARY_PATH";
        } else if (os.toLowerCase().contains("aix")) {
            libPathEnvVar = "LIBPATH";
        } else if (os.toLowerCase().contains("hp")) {
            libPathEnvVar = "SHLIB_PATH";
        }
        final List<String> envList = new ArrayList<String>();
        // When no variable was chosen (for example on Windows), the context's inherited variables
        // are not copied, and the list holds only the entries added below.
        if (libPathEnvVar != null) {
            String[] inheritedVariables = executionContext.getEnvironmentVariables();
            int n = 0;

            if (inheritedVariables == null) {
                inheritedVariables = new String[0];
            }
            // Inherited entries are copied in their original order, ahead of everything this
            // method adds.
            while (n < inheritedVariables.length) {

                envList.add(inheritedVariables[n]);
                n++;
            }
            // prepend the rik directory to the library search path
            final String libPath = System.getenv(libPathEnvVar);
            // The existing value comes from this JVM's own environment, not from the context's
            // list. For example, directory /opt/rik with LD_LIBRARY_PATH=/usr/lib gives
            // "LD_LIBRARY_PATH=/opt/rik:/usr/lib" on Unix. If the inherited list already had this
            // variable, both entries are present, and the added one comes last.
            envList.add(libPathEnvVar + "=" + librariesInFeatureDirectory
                    + (libPath == null ? "" : File.pathSeparator + libPath));
        }

        // With the Java import flag set, PATH is replaced by just the Java home's bin directory
        // rather than extended. For example, a Java home of /usr/java yields "PATH=/usr/java/bin".
        if (GlobalRuleEngineProperties.getJavaImportFlag()) {

            envList.add("ARIMPORT=JAVA");

            final String java_home = SystemProperties.getJavaHome();
            String pathVariable = "PATH=";
            pathVariable += java_home + SystemProperties.getFileSeparator() + "bin";
            envList.add(pathVariable);
        }
        // Added on every call regardless of OS or flags.
        envList.add("ARAPITIMEOUTS=7200:14400:21600");
        // On Windows SystemRoot is copied from this JVM's environment. If it is unset, string
        // concatenation produces the literal text "null" as the value.
        if ((os.toLowerCase().trim()).startsWith("win")) {

            envList.add("SystemRoot=" + System.getenv("SystemRoot"));
        }

        return envList;
    }

    /**
     * @throws CommandExecutionException when execution of the external program encounters a problem:
     *             <ul>
     *             <li>when the exit code of the program is interpreted as a failure</li>
     *             <li>when the program is unable to be started</li>
     *             <li>when the program times out</li>
     *             </ul>
     * 
     * @see com.zaldetra.smbu.install.common.rule.engine.Command#execute(com.zaldetra.smbu.install.common.rule.engine.ExecutionContext)
     */
    @Override
    public void execute(final ExecutionContext executionContext) throws CommandExecutionException {
        final String[] newEnv = new String[getEnv(executionContext).size()];
        getEnv(executionContext).toArray(newEnv);
        final String arDBLogsFolder = GlobalRuleEngineProperties.getARDBLogsFolder();
        // The parser is created even when tailing is not started, because the failure handler
        // below always calls stopTail and getErrorLines on it.
        final ParseErrorFromLog arErrorLog = new ParseErrorFromLog(
                new File(arDBLogsFolder, "arerror.log"));
        // Tailing starts only when error logging is enabled and the log folder exists.
        if (GlobalRuleEngineProperties.LOG_ERROR_ENABLED
                && (new File(arDBLogsFolder).exists())) {
            // Each property maps a start pattern to an end pattern: one pair spans the ARNOTE 20
            // to ARNOTE 21 markers, and the ARERR pair has an empty end pattern.
            final PropertyBundle regExProperties = new PropertyBundle();
            String startPattern = "\\(ARNOTE 20\\)";
            String endPattern = "\\(ARNOTE 21\\)";
            regExProperties.setProperty(startPattern, endPattern);
            startPattern = "\\(ARERR \\d+\\)";
            endPattern = "";
            regExProperties.setProperty(startPattern, endPattern);
            arErrorLog.setRegEx(regExProperties);
            // Tailing begins before the process runs, so log lines written during execution can be
            // captured.
            arErrorLog.startTail();
        }
        // The new environment stays on the shared context. A later getEnv call then starts from
        // these entries and appends another library-path entry, so such entries accumulate over
        // repeated runs.
        executionContext.setEnvironmentVariables(newEnv);
        // collect error and warning lines for error logging when execution fails
        if (GlobalRuleEngineProperties.LOG_ERROR_ENABLED) {
            try {
                executeContext(executionContext);
                // stopTail is called on both the success path and the failure path.
                arErrorLog.stopTail();
            } catch (final Exception e) {
                arErrorLog.stopTail();
                // Read after executeContext recorded the result, so the return code and error list
                // can be updated on it.
                final ProcessExecutionResult executionResult = getLatestProcessExecutionResult();
                final List<String> list = new ArrayList<String>();
                // Scans output in order, collecting lines until the first line that matches the
                // return-code pattern, then stops.
                for (final String line : this.outputPolicy.getOutput()) {

                    final Matcher matcher = pattern.matcher(line);
                    if (matcher.find()) {
                        // Group 1 holds the digits. For example, "RikMain- Returning 12 for ..."
                        // sets returnCode to 12 on both this command and the result.
                        this.returnCode = Integer.parseInt(matcher.group(1));
                        executionResult.setReturnCode(this.returnCode);
                        break;
                    } else {
                        if (GlobalRuleEngineProperties.LOG_ERROR_ENABLED) {
                            // At most eleven ERROR or WARNING lines are kept. After the eleventh,
                            // the next non-matching line of any kind adds a single "..." and makes
                            // the size 12, after which nothing more is added.
                            if (list.size() < 11) {
                                // A line cannot start with both prefixes, so each line is added at
                                // most once.
                                if (line.startsWith("[ERROR]")) {
                                    list.add(line);
                                }
                                if (line.startsWith("[WARNING]")) {
                                    list.add(line);
                                }
                            } else if (list.size() == 11) {
                                list.add("...");
                            }
                        }
                    }
                }
                // Log excerpts are appended after the output lines, wrapped in a header naming the
                // log's absolute path and a closing rule, and do not count against the eleven-line
                // limit.
                if (arErrorLog.getErrorLines() != null && !arErrorLog.getErrorLines().isEmpty()) {
                    list.add("------ Excerpts from "
                            + (new File(arDBLogsFolder, "arerror.log")).getAbsolutePath()
                            + " ------");
                    for (final String line : arErrorLog.getErrorLines()) {
                        list.add(line);
                    }
                    list.add("------");
                }
                // When nothing was collected, the result keeps whatever error list it already had.
                if (!list.isEmpty()) {
                    executionResult.setErrorList(list);
                }
                // The thrown exception carries only this generic message; the details travel in
                // the result's error list and the global error/warning list set next.
                final String errorMessage = "Failure during execution of " + getCommandName();
                final CommandExecutionException exception = new CommandExecutionException(
                        errorMessage);
                // The global error/warning list is updated before the exception leaves this
                // method.
                GlobalRuleEngineProperties.setLogErrorAndWarning(executionResult.getErrorList());
                throw exception;
            }

        } else {
            // With error logging off, exceptions from executeContext propagate unchanged and no
            // error list is built here.
            executeContext(executionContext);
        }
    }

    /**
     * Performs the actual run and maps its outcome to events and exceptions. execute wraps this
     * method but does not replace it.
     */
    public void executeContext(final ExecutionContext executionContext)
            throws CommandExecutionException {
        Log.getInstance().logInfoMessage(this, "Executing", getCommandName());
        ProcessExecutionResult processExecutionResult = null;
        // The starting event fires before either branch, so listeners see it even if the run later
        // fails.
        fireExecutionStartingEvent(executionContext);
        // Flag off means launching the rik process; flag on means calling RIKUtilJava in-process
        // with the context's connection arguments.
        if (!GlobalRuleEngineProperties.isRikJavaFlag()) {

            final CommandArray commandArray = getCommandArray(executionContext);
            final String commandArrayAsString = commandArray.toString();

            Log.getInstance().logInfoMessage(this, "Command array", commandArrayAsString);

            ProcessExecutor.OutputPolicy outputPolicy;
            try {
                outputPolicy = getOutputPolicy(executionContext);
            } catch (final IOException e) {
                throw new CommandExecutionException(e);
            }

            // The context's listeners are attached only for this run and detached right after it.
            for (final ProcessListener processListener : executionContext.getProcessListeners()) {
                executionContext.getProcessExecutor().addProcessListener(processListener);
            }
            processExecutionResult = executionContext.getProcessExecutor().run(commandArray,
                    executionContext, outputPolicy);

            for (final ProcessListener processListener : executionContext.getProcessListeners()) {
                executionContext.getProcessExecutor().removeProcessListener(processListener);
            }
            // Recorded before interpretation, so execute's failure handler can read it through
            // getLatestProcessExecutionResult.
            setLatestProcessExecutionResult(processExecutionResult);

            final ProcessExecutionResult executionResult = getLatestProcessExecutionResult();
            // Only non-completed results copy their code into returnCode. A completed run changes
            // returnCode only through the output scan below.
            if (executionResult != null) {
                if (executionResult.getResultType() != ProcessExecutionResult.ResultType.COMPLETED) {
                    this.returnCode = executionResult.getReturnCode();
                }

            }
            final List<String> list = new ArrayList<String>();
            for (final String line : this.outputPolicy.getOutput()) {

                final Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    this.returnCode = Integer.parseInt(matcher.group(1));
                    executionResult.setReturnCode(this.returnCode);
                    break;
                }
            }
            final ExitCodeInterpreter interpreter = getExitCodeInterpreter();

            ExitCodeInterpreter.Interpretation interpretation = null;
            // Only completed runs get an interpretation; timeouts and launch failures are handled
            // directly by the switch below.
            if (processExecutionResult.getResultType() == ProcessExecutionResult.ResultType.COMPLETED) {

                interpretation = interpreter.interpret(processExecutionResult.getReturnCode());
            }

            fireCommandStatusUpdateEvent(executionContext, processExecutionResult);

            Log.getInstance().logInfoMessage(this, "Execution result " + processExecutionResult,
                    null);

            // do not fire success event here, instead at the end of the event, using
            // fireExecutionFinishedEvent method

            CommandExecutionException exception = null;
            // COMPLETED defers to the interpretation, while TIMED_OUT and UNABLE_TO_LAUNCH always
            // produce an exception. Other result types produce nothing.
            switch (processExecutionResult.getResultType()) {
                case COMPLETED:
                    // FAIL builds an exception, and WARN logs the message and fires a warning
                    // event without failing. Any other interpretation is treated as success.
                    switch (interpretation) {
                        case FAIL:
                            final String errorMessage = getCommandName() + " ("
                                    + commandArrayAsString + ")" + " returned a RETURN code of "
                                    + processExecutionResult.getReturnCode()
                                    + ", which was interpreted as a failure";
                            exception = new CommandExecutionException(errorMessage);

                            break;
                        case WARN:

                            final String warningMessage = getCommandName() + " ("
                                    + commandArrayAsString + ")" + " returned a RETURN code of "
                                    + processExecutionResult.getReturnCode()
                                    + ", which was interpreted as a warning";

                            Log.getInstance().logInfoMessage(this, warningMessage, null);

                            fireCommandExecutionWarningEvent(executionContext,
                                    processExecutionResult, warningMessage);

                            break;
                        default:
                            break;
                    }
                    break;
                case TIMED_OUT:
                    final String errorMessage2 = getCommandName() + " (" + commandArrayAsString
                            + ")" + " was timed out";
                    exception = new CommandExecutionException(errorMessage2);

                    break;
                case UNABLE_TO_LAUNCH:
                    final String errorMessage3 = getCommandName() + " (" + commandArrayAsString
                            + ")" + " could not be launched";
                    exception = new CommandExecutionException(errorMessage3);

                    break;
                default:
                    break;
            }

            // On failure, only the failure event fires; the finished event and the completion log
            // entry are skipped.
            if (exception != null) {
                // only fire failure event
                fireCommandExecutionFailedEvent(executionContext, processExecutionResult, exception);

                throw exception;
            }
            // Reached on success or warning, after any warning event has fired.
            fireExecutionFinishedEvent(executionContext);

            Log.getInstance().logInfoMessage(this, "Completed executing", getCommandName());
        } else {
            // The "ping" subcommand uses the dedicated ping call, and every other subcommand goes
            // through the generic call with the full arguments.
            if (arguments.getSubCommand().equals("ping")) {

                processExecutionResult = RIKUtilJava.pingRIKJ(executionContext.getConnectionArguments());
            } else {
                processExecutionResult = RIKUtilJava.genericRIKJ(executionContext.getConnectionArguments(),
                        arguments);
            }
            // Stored before any interpretation, matching the process branch, so execute can read
            // it on failure.
            setLatestProcessExecutionResult(processExecutionResult);

            final ProcessExecutionResult executionResult = getLatestProcessExecutionResult();
            if (executionResult != null) {
                // As in the process branch, only non-completed results set returnCode. No output
                // is scanned here, so a completed in-process run leaves returnCode unchanged.
                if (executionResult.getResultType() != ProcessExecutionResult.ResultType.COMPLETED) {

                    this.returnCode = executionResult.getReturnCode();
                }

            }
            final ExitCodeInterpreter interpreter = getExitCodeInterpreter();

            ExitCodeInterpreter.Interpretation interpretation = null;
            if (processExecutionResult.getResultType() == ProcessExecutionResult.ResultType.COMPLETED) {

                interpretation = interpreter.interpret(processExecutionResult.getReturnCode());
            }

            // fire and log events
            fireCommandStatusUpdateEvent(executionContext, processExecutionResult);

            Log.getInstance().logInfoMessage(this, "Execution result " + processExecutionResult,
                    null);

            CommandExecutionException exception = null;
            switch (processExecutionResult.getResultType()) {
                case COMPLETED:
                    // Builds a cause text from the first four error entries (indexes 0 to 3),
                    // joined with no separator. For example, entries a, b, c, d, e give "abcd".
                    final List<String> errorList = processExecutionResult.getErrorList();
                    String errorCause = "";
                    try {

                        if (!errorList.isEmpty() && errorList.size() > 0) {
                            {
                                int i = 0;
                                while (i < errorList.size() && i <= 3) {
                                    errorCause = errorCause + errorList.get(i);
                                    i++;
                                }
                            }

                        }
                    } catch (final Exception e) {
                        // do nothing.
                    }
                    // The cause text is appended to both the failure and the warning message.
                    switch (interpretation) {

                        case FAIL:
                            String errorMessage = getCommandName() + " (" + " returned a RETURN code of "
                                    + processExecutionResult.getReturnCode()
                                    + ", which was interpreted as a failure from RIKJ " + errorCause;

                            exception = new CommandExecutionException(errorMessage);

                            break;
                        case WARN:

                            errorMessage = getCommandName() + " returned a RETURN code of "
                                    + processExecutionResult.getReturnCode()
                                    + ", which was interpreted as a warning from RIKJ " + errorCause;

                            Log.getInstance().logInfoMessage(this, errorMessage, null);

                            fireCommandExecutionWarningEvent(executionContext,
                                    processExecutionResult, errorMessage);

                            break;
                        default :
                            break;
                    }
                    break;
                case TIMED_OUT:
                    // Unlike the process branch, these messages omit the command array.
                    final String errorMessage2 = getCommandName() + ")"
                            + " was timed out from RIKJ command";
                    exception = new CommandExecutionException(errorMessage2);

                    break;
                case UNABLE_TO_LAUNCH:
                    String errorMessage3 = getCommandName();

                    errorMessage3 += " could not be launched from RIKJ ";
                    exception = new CommandExecutionException(errorMessage3);

                    break;
                default :
                    break;
            }

            if (exception != null) {
                // only fire failure event
                fireCommandExecutionFailedEvent(executionContext, processExecutionResult, exception);
                throw exception;
            }
            // Reached on success or warning only; a failure has already thrown above.
            fireExecutionFinishedEvent(executionContext);

            Log.getInstance().logInfoMessage(this, "Completed executing", getCommandName());
        }
    }

    /**
     * Case-insensitive. Matches "RikMain-", whitespace, "Returning", digits, and "for", with the
     * digits captured as group 1. As an instance field it is initialised before the constructor
     * body runs.
     */
    final Pattern pattern = Pattern.compile("RikMain-\\s+Returning\\s+(\\d+)\\s+for", Pattern.CASE_INSENSITIVE);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommandType() {

        // Type identifier for this command kind, distinct from the display name used in messages.
        return "rik_command";
    }

    /**
     * Integer.MIN_VALUE means no code was recorded, either because there was no non-completed
     * result or because no output line matched the pattern.
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * The command line arguments supplied to the <i>rik</i> program.
     */
    private final RikCommandLineArguments arguments;

    /**
     * Holds process output.
     */
    private final ProcessExecutor.MemoryStorageOutputPolicy outputPolicy;
    /**
     * Set only by non-completed results and by matched output lines in execute and executeContext.
     */
    private int returnCode = Integer.MIN_VALUE;
}
