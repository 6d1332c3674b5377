/*
 * Loads an installer from an XML file and runs it against an execution context the caller
 * supplies. parseInputXmlFile or setInstaller, and setExecutionContext, must all be done before
 * execute, which copies the registered listeners into the context and hands it to
 * Installer.execute.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.smbu.install.common.rule.engine.io.RuleEngineInstallerDOMReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RuleEngineExecutor {

    private final List<RuleEngineExecutionListener> listeners;
    private RuleEngineInstallerDOMReader ruleEngineDOMReader;
    private Installer installer;
    private ExecutionContext executionContext;

    public RuleEngineExecutor() {
        listeners = new ArrayList<RuleEngineExecutionListener>();
    }

    public void addListener(RuleEngineExecutionListener listener) {
        listeners.add(listener);
    }

    /**
     * Only this executor's list changes; a context that already received the listener keeps it.
     */
    public void removeListener(RuleEngineExecutionListener listener) {
        listeners.remove(listener);
    }

    /**
     * A new reader is made on each call; the installer changes only after readInstaller returns,
     * so on failure the previous one stays. Any Throwable, runtime errors included, comes out as
     * an IOException with the original as its cause.
     */
    public void parseInputXmlFile(File file) throws IOException {
        try {
            ruleEngineDOMReader = new RuleEngineInstallerDOMReader();
            setInstaller(ruleEngineDOMReader.readInstaller(file));
        } catch (final Throwable t) {
            IOException ioe = new IOException();
            ioe.initCause(t);
            throw ioe;
        }
    }

    public void execute() throws RuleEngineExecutionException {
        // The listeners added here are handed on to the context, once each.
        for (RuleEngineExecutionListener listener : listeners) {
            executionContext.removeRuleEngineExecutionListener(listener);
            executionContext.addRuleEngineExecutionListener(listener);
        }
        // Requires both the installer and the execution context to have been set.
        installer.execute(executionContext);
    }

    public void setInstaller(Installer installer) {
        this.installer = installer;
    }

    public Installer getInstaller() {
        return installer;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    public void setExecutionContext(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

}
