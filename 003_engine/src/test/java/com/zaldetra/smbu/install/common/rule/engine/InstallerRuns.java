package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.processhelper.ProcessListener;
import com.zaldetra.smbu.install.common.rule.engine.conditions.ExtensionCondition;
import com.zaldetra.smbu.install.common.rule.engine.extension.Extension;
import com.zaldetra.smbu.install.common.rule.engine.extension.ExtensionCommand;
import com.zaldetra.smbu.install.common.rule.engine.extension.ExtensionCommandStatusListener;
import com.zaldetra.smbu.install.common.rule.engine.io.RuleEngineInstallerDOMReader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads installer XML text, runs it as the installer does, and records what the engine reports to
 * its four listener kinds as short lines such as "start stage 1" or "out text".
 */
public final class InstallerRuns implements RuleEngineExecutionListener, ProcessBasedCommandStatusListener,
        ExtensionCommandStatusListener, ProcessListener
{
    /** The recorded lines, in the order they came. */
    public final List<String> events_ = new ArrayList<String>();

    /** Wraps stage groups in an installer named "test" of the current rule engine version. */
    public static String installer(String stageGroups)
    {
        return "<installer name=\"test\" rule_engine_version=\"1.0.0\">" + stageGroups + "</installer>";
    }

    /** A stage group of the name holding the content. */
    public static String group(String name, String content)
    {
        return "<stage_group name=\"" + name + "\">" + content + "</stage_group>";
    }

    /** A stage of the level holding the content. */
    public static String stage(String level, String content)
    {
        return "<stage level=\"" + level + "\">" + content + "</stage>";
    }

    /** An exec_command running the shell command through /bin/sh -c. */
    public static String sh(String command)
    {
        return "<exec_command><executable>/bin/sh</executable><argument>-c</argument><argument><![CDATA["
                + command + "]]></argument></exec_command>";
    }

    /** Reads an installer from XML text. */
    public static Installer read(String xml) throws Exception
    {
        return new RuleEngineInstallerDOMReader().readInstaller(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /** Executes the installer through a RuleEngineExecutor with the context and the executor's listeners. */
    public static void execute(Installer installer, ExecutionContext context, RuleEngineExecutionListener... listeners)
            throws RuleEngineExecutionException
    {
        RuleEngineExecutor executor = new RuleEngineExecutor();
        for (RuleEngineExecutionListener listener : listeners)
        {
            executor.addListener(listener);
        }
        executor.setInstaller(installer);
        executor.setExecutionContext(context);
        executor.execute();
    }

    /** An extension that records its arguments, and halts the run when one of them is "halt". */
    public static class Recording implements Extension
    {
        public static final List<List<String>> CALLS = new ArrayList<List<String>>();

        @Override
        public void execute(ExecutionContext engineContext, List<String> arguments)
        {
            CALLS.add(arguments);
            if (arguments.contains("halt"))
            {
                engineContext.halt();
            }
        }
    }

    /** An extension condition whose value is its first argument. */
    public static class Answer implements ExtensionCondition
    {
        private List<String> arguments_;

        @Override
        public void setArguments(List<String> args)
        {
            arguments_ = args;
        }

        @Override
        public boolean evaluate(ExecutionContext executionContext)
        {
            return Boolean.parseBoolean(arguments_.get(0));
        }

        @Override
        public String getConditionType()
        {
            return "extension_condition";
        }
    }

    /** An extension_condition element for {@link Answer} with the value. */
    public static String answer(boolean value)
    {
        return "<extension_condition><class_name>" + Answer.class.getName() + "</class_name><argument>" + value
                + "</argument></extension_condition>";
    }

    public void executionStarting(Installer installer)
    {
        events_.add("start installer " + installer.getName());
    }

    public void executionStarting(StageGroup stageGroup)
    {
        events_.add("start group " + stageGroup.getName());
    }

    public void executionStarting(Stage stage)
    {
        events_.add("start stage " + stage.getLevel());
    }

    public void executionFailed(Installer installer, Throwable error)
    {
        events_.add("fail installer " + installer.getName());
    }

    public void executionFailed(StageGroup stageGroup, Throwable error)
    {
        events_.add("fail group " + stageGroup.getName());
    }

    public void executionFailed(Stage stage, Throwable error)
    {
        events_.add("fail stage " + stage.getLevel());
    }

    public void executionEnded(Installer installer)
    {
        events_.add("end installer " + installer.getName());
    }

    public void executionEnded(StageGroup stageGroup)
    {
        events_.add("end group " + stageGroup.getName());
    }

    public void executionEnded(Stage stage)
    {
        events_.add("end stage " + stage.getLevel());
    }

    public void executionStarting(ProcessBasedCommand processBasedCommand)
    {
        events_.add("process start");
    }

    public void executionFinished(ProcessBasedCommand processBasedCommand)
    {
        events_.add("process finish");
    }

    public void commandStatusUpdate(ProcessBasedCommand processBasedCommand, ProcessExecutionResult result)
    {
        events_.add("process " + (result.getResultType() == ProcessExecutionResult.ResultType.COMPLETED
                ? "exit " + result.getExitCode() : result.getResultType()));
    }

    public void executionWarning(ProcessBasedCommand processBasedCommand, ProcessExecutionResult result,
            String warningMessage)
    {
        events_.add("process warning");
    }

    public void executionFailed(ProcessBasedCommand processBasedCommand, ProcessExecutionResult result,
            Exception exception)
    {
        events_.add("process fail");
    }

    public void executionStarting(ExtensionCommand command)
    {
        events_.add("extension start");
    }

    public void executionFailed(ExtensionCommand command, Exception exception)
    {
        events_.add("extension fail");
    }

    public void executionFinished(ExtensionCommand command)
    {
        events_.add("extension finish");
    }

    public void receiveNormalMessage(String message)
    {
        events_.add("out " + message);
    }

    public void receiveErrorMessage(String message)
    {
        events_.add("err " + message);
    }

    public void sendMessage(String message)
    {
    }
}
