package com.zaldetra.smbu.install.common.rule.engine;

/**
 * Callbacks for one ProcessBasedCommand execution. executionFinished and executionFailed are
 * mutually exclusive, and commandStatusUpdate comes before either of them for every result type.
 */
public interface ProcessBasedCommandStatusListener
{
    /**
     * Invoked before the process-based command is executed.
     */
    void executionStarting(ProcessBasedCommand processBasedCommand);

    /**
     * Invoked after the process-based command has executed without failure.
     */
    void executionFinished(ProcessBasedCommand processBasedCommand);

    /**
     * Invoked with the <code>ProcessExecutionResult</code> once the process has run.
     */
    void commandStatusUpdate(ProcessBasedCommand processBasedCommand, ProcessExecutionResult processExecutionResult);

    /**
     * Invoked when the command's exit code was interpreted as a warning.
     */
    void executionWarning(ProcessBasedCommand processBasedCommand,
            ProcessExecutionResult processExecutionResult,
            String warningMessage);

    /**
     * Invoked when execution is stopped due to a failure.
     */
    void executionFailed(ProcessBasedCommand processBasedCommand,
            ProcessExecutionResult processExecutionResult,
            Exception exception);
}
