/*
 * Checked exception wrapping a cause; Installer.execute notifies listeners, then rethrows it.
 */
package com.zaldetra.smbu.install.common.rule.engine;

public class RuleEngineExecutionException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RuleEngineExecutionException(Throwable cause)
    {
        super(cause);
    }
}
