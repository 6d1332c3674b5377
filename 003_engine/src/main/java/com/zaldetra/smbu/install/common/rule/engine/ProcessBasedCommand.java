package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.File;
import java.io.IOException;

/**
 * A command which communicates with the outside world via a process (e.g. invoking an external
 * program).
 *
 * This base class defines the information required to execute, monitor, and provide semantic
 * feedback for a process launched by a client.
 * <ul>
 * <li> {@link #getCommandArray(ExecutionContext)} - Allows clients to specify the command and its
 * command line arguments
 * <li> {@link #createOutputPolicy(ExecutionContext, String)} - Allows the command to specify how to
 * handle the output from the process
 * <li> {@link #getExitCodeInterpreter()} - Allows the command to specify how to handle return
 * codes/exit codes
 * <li> {@link #setLatestProcessExecutionResult(ProcessExecutionResult)} and
 * </li>{@link #getLatestProcessExecutionResult()} - Allows the command to access the results of the
 * command's execution only after {@link #execute(ExecutionContext)} has been invoked.
 * </ul>
 */
public abstract class ProcessBasedCommand implements Command
{
    /**
     * This is null until execute has run, and each run overwrites it.
     */
    private ProcessExecutionResult latestProcessExecutionResult;
    private final ExitCodeInterpreter exitCodeInterpreter;
    private final String note;

    /**
     * Basic constructor for the ProcessBasedCommand class.
     *
     * @param exitCodeInterpreter    The ExitCodeInterpreter will give the command information about what the result exit code means so it can determine whether to log a warning or a failure.
     */
    protected ProcessBasedCommand(ExitCodeInterpreter exitCodeInterpreter, String note) {
        // A null interpreter is rejected here, so execute never has to check for one. The note may
        // be null.
        if (exitCodeInterpreter == null) {
            throw new IllegalArgumentException();
        }
        this.exitCodeInterpreter = exitCodeInterpreter;
        this.note = note;
    }

    /**
     * Returns the command's exit code interpreter.
     */
    public final ExitCodeInterpreter getExitCodeInterpreter() {
        return this.exitCodeInterpreter;
    }

    /**
     * Returns the command line arguments to use to invoke this command. Note that the first element
     * of this array might need to be the actual command to execute.
     */
    public abstract CommandArray getCommandArray(ExecutionContext executionContext);

    /**
     * <p>Method to create an output policy.</p>
     *
     * @param executionContext a valid {@link ExecutionContext} instance, must not be <code>null</code>
     * @param destination the destination file of the output; a <code>null</code> or empty value yields
     *            {@link ProcessExecutor.NullOutputPolicy#instance}, a relative path is resolved against
     *            the execution context's directory
     * @return an output policy for the given destination and execution context
     * @throws IOException
     */
    public static ProcessExecutor.OutputPolicy createOutputPolicy(ExecutionContext executionContext, String destination) throws IOException {
        // A relative destination resolves against the context directory. For example,
        // "logs/out.txt" with dir "/opt/x" gives "/opt/x/logs/out.txt". An absolute path is used
        // as it stands.
        ProcessExecutor.OutputPolicy outputPolicy;
        if (ParsingHelper.isNullOrEmpty(destination, true)) {
            outputPolicy = ProcessExecutor.NullOutputPolicy.instance;
        } else {
            File outputFile = new File(destination);
            if (!outputFile.isAbsolute()) {
                // This resolves against getDir as given, with no check that it exists, unlike
                // ProcessExecutor.run, which drops a missing directory.
                outputFile = new File(executionContext.getDir(), destination);
            }
            outputPolicy = new ProcessExecutor.FileOutputPolicy(outputFile);
        }
        return outputPolicy;
    }

    /**
     * Returns the latest process execution result.
     */
    public ProcessExecutionResult getLatestProcessExecutionResult()
    {
        return latestProcessExecutionResult;
    }

    /**
     * Returns the note specific to this command.
     */
    public String getNote()
    {
        return note;
    }

    /**
     * Sets the latest process execution result.
     */
    protected void setLatestProcessExecutionResult(ProcessExecutionResult latestProcessExecutionResult)
    {
        this.latestProcessExecutionResult = latestProcessExecutionResult;
    }

    /**
     * Fires a process based command start event.
     */
    protected void fireExecutionStartingEvent(ExecutionContext executionContext)
    {
        for (ProcessBasedCommandStatusListener listener : executionContext.getProcessBasedCommandStatusListeners())
        {
            listener.executionStarting(this);
        }
    }

    /**
     * Fires a process based command finished event.
     */
    protected void fireExecutionFinishedEvent(ExecutionContext executionContext)
    {
        for (ProcessBasedCommandStatusListener listener : executionContext.getProcessBasedCommandStatusListeners())
        {
            listener.executionFinished(this);
        }
    }

    protected void fireCommandStatusUpdateEvent(ExecutionContext executionContext, ProcessExecutionResult processExecutionResult)
    {
        for (ProcessBasedCommandStatusListener listener : executionContext.getProcessBasedCommandStatusListeners())
        {
            listener.commandStatusUpdate(this, processExecutionResult);
        }
    }

    protected void fireCommandExecutionWarningEvent(ExecutionContext executionContext, ProcessExecutionResult processExecutionResult, String warningMessage)
    {
        for (ProcessBasedCommandStatusListener listener : executionContext.getProcessBasedCommandStatusListeners())
        {
            listener.executionWarning(this, processExecutionResult, warningMessage);
        }
    }

    protected void fireCommandExecutionFailedEvent(ExecutionContext executionContext, ProcessExecutionResult processExecutionResult, Exception exception)
    {
        for (ProcessBasedCommandStatusListener listener : executionContext.getProcessBasedCommandStatusListeners())
        {
            listener.executionFailed(this, processExecutionResult, exception);
        }
    }

    /**
     * Returns a name to use when identifying the command in an error message. This should avoid
     * using special characters.
     */
    protected abstract String getCommandName();

    /**
     * Returns the output policy that receives the process output. By default
     * {@link ProcessExecutor.NullOutputPolicy#instance} is used.
     */
    protected ProcessExecutor.OutputPolicy getOutputPolicy(ExecutionContext executionContext) throws IOException
    {
        return ProcessExecutor.NullOutputPolicy.instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(ExecutionContext executionContext) throws CommandExecutionException
    {
        // The order of events is start, then status update, then warning or failure, and finished
        // only when no failure occurred.
        Log.getInstance().logInfoMessage(this, "Executing", getCommandName());

        // Fire start event
        fireExecutionStartingEvent(executionContext);

        // Get command parameters
        CommandArray commandArray = getCommandArray(executionContext);
        // getCommandArray is called once per execution. Its string form is reused in the log and
        // in every warning or error message.
        String commandArrayAsString = commandArray.toString();
        Log.getInstance().logInfoMessage(this, "Command array", commandArrayAsString);

        // Determine output policy
        ProcessExecutor.OutputPolicy outputPolicy;
        // If this throws, the start event has already fired but no failed or finished event
        // follows.
        try
        {
            outputPolicy = getOutputPolicy(executionContext);
        }
        catch (IOException e)
        {
            throw new CommandExecutionException(e);
        }

        // Execute it (and pass notifications from the monitor thread to the interested parties)
        for (ProcessListener processListener : executionContext.getProcessListeners() )
            executionContext.getProcessExecutor().addProcessListener(processListener);

        ProcessExecutionResult processExecutionResult = null;

        processExecutionResult = executionContext.getProcessExecutor().run(commandArray,executionContext, outputPolicy);
        outputPolicy.close();

        for (ProcessListener processListener : executionContext.getProcessListeners() )
            executionContext.getProcessExecutor().removeProcessListener(processListener);

        setLatestProcessExecutionResult(processExecutionResult);
        ExitCodeInterpreter exitCodeInterpreter = getExitCodeInterpreter();
        ExitCodeInterpreter.Interpretation interpretation;
        // Only a COMPLETED result has an exit code to interpret; getExitCode throws
        // IllegalStateException for the other types.
        if (processExecutionResult.getResultType().equals(ProcessExecutionResult.ResultType.COMPLETED))
        {
            interpretation = exitCodeInterpreter.interpret(processExecutionResult.getExitCode());
        }
        else
        {
            interpretation = null;
        }

        // Listeners get the raw result for every result type, before it is classified as success,
        // warning or failure.
        fireCommandStatusUpdateEvent(executionContext, processExecutionResult);

        Log.getInstance().logInfoMessage(this, "Execution result " + processExecutionResult,null);
        CommandExecutionException exception = null;
        String errorMessage;
        switch (processExecutionResult.getResultType())
        {
        case COMPLETED:
            // interpretation is non-null here, because it is set whenever the result type is
            // COMPLETED.
            switch (interpretation)
            {
            case FAIL:
                errorMessage = getCommandName()
                        + " (" + commandArrayAsString + ")" +
                        " returned an exit code of " + processExecutionResult.getExitCode()
                        + ", which was interpreted as a failure";
                exception = new CommandExecutionException(errorMessage);
                break;

            // A warning does not stop the command: it is logged and announced, and then the
            // finished event still fires.
            case WARN:
                String warningMessage = getCommandName()
                    + " (" + commandArrayAsString + ")" +
                    " returned an exit code of " +
                    processExecutionResult.getExitCode() +
                    ", which was interpreted as a warning";

                Log.getInstance().logInfoMessage(this, warningMessage, null);
                fireCommandExecutionWarningEvent(executionContext, processExecutionResult,warningMessage);
                break;
            default:
                // All is fine
                break;
            }
            break;

        // Both TIMED_OUT and UNABLE_TO_LAUNCH are always failures, whatever the interpreter would
        // say.
        case TIMED_OUT:
            errorMessage = getCommandName() + " (" + commandArrayAsString + ") was timed out";
            exception = new CommandExecutionException(errorMessage);
            break;

        case UNABLE_TO_LAUNCH:
            errorMessage = getCommandName() + " (" + commandArrayAsString + ") could not be launched";
            exception = new CommandExecutionException(errorMessage);
            break;
        }
        // A failure fires the failed event and then throws, so the finished event is skipped.
        if (exception != null)
        {
            fireCommandExecutionFailedEvent(executionContext, processExecutionResult,exception);
            throw exception;
        }

        // Fire end event
        fireExecutionFinishedEvent(executionContext);
        Log.getInstance().logInfoMessage(this, "Completed executing", getCommandName());
    }

}
