package com.zaldetra.smbu.install.common.rule.engine.extension;

/**
 * Interface representing listeners to be notified about the execution status of
 * extension commands.
 *
 */
public interface ExtensionCommandStatusListener {

    /**
     * For each run, this comes first, followed by exactly one of executionFailed or
     * executionFinished.
     */
    public void executionStarting(ExtensionCommand command);

    public void executionFailed(ExtensionCommand command, Exception exception);

    public void executionFinished(ExtensionCommand command);

}
