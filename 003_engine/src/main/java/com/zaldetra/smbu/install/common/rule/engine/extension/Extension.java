package com.zaldetra.smbu.install.common.rule.engine.extension;

import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;

import java.util.List;

/**
 * The interface which contains the execution method of an Extension.
 *
 */
public interface Extension {

    /**
     * Executes the command object and throws CommandExecutionException in case of failure.
     * @param engineContext engine context
     * @param arguments argument list of an extension command
     * @throws CommandExecutionException exception when failure
     */
    public void execute(final ExecutionContext engineContext, final List<String> arguments)
    throws CommandExecutionException;

}
