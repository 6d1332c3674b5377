/*
 * Sets the engine's global tool and log paths and the Unix AR state strategy to files under
 * stubs/, then loads installer.xml into a RuleEngineExecutor. It executes it with a new
 * ExecutionContext carrying the command-line connection arguments and the example folder as
 * directory. One RunInstaller object is registered as all three listener kinds; it prints one line
 * per event, indented two spaces deeper for each level. All settings and registrations must be in
 * place before execute() is called.
 */
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.Installer;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommandStatusListener;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionListener;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutor;
import com.zaldetra.smbu.install.common.rule.engine.Stage;
import com.zaldetra.smbu.install.common.rule.engine.StageGroup;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.ARServerStateChangeCommand;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.ArServerStateChangeCommandListener;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.UnixArStateChangeStrategy;

import java.io.File;

/**
 * The caller's part of the rule engine: points the engine at the AR server stand-ins of stubs/,
 * reads 003_engine/example/installer.xml and executes it with the connection arguments from the
 * command line, printing each stage group, stage and command as it starts, ends or fails. Run
 * from the project's root: java -cp ... 003_engine/example/RunInstaller.java user password host port
 */
public class RunInstaller implements RuleEngineExecutionListener, ProcessBasedCommandStatusListener, ArServerStateChangeCommandListener
{
    public static void main(String[] args) throws Exception
    {
        // Made absolute once, because commands run in the context directory set below, where
        // relative tool paths would not resolve.
        File stubs = new File("stubs").getAbsoluteFile();
        GlobalRuleEngineProperties.setRikFile(new File(stubs, "bin/rik"));
        GlobalRuleEngineProperties.setDriverFile(new File(stubs, "bin/driver"));
        GlobalRuleEngineProperties.setCmdbDriverFile(new File(stubs, "bin/cmdbdriver"));
        GlobalRuleEngineProperties.setCmdbDiagFile(new File(stubs, "bin/cmdbdiag"));
        GlobalRuleEngineProperties.setDefaultRikLogDir(new File(stubs, "target/rik"));
        GlobalRuleEngineProperties.setARDBLogsFolder(new File(stubs, "target/Logs").getPath());
        UnixArStateChangeStrategy.setARServerHome(new File(stubs, "arhome").getPath());
        // args[2] is the host. It serves both as the state strategy's server name and as the
        // connection's server, so the two always agree; fewer than four arguments throw
        // ArrayIndexOutOfBoundsException here or below.
        UnixArStateChangeStrategy.setServerName(args[2]);
        UnixArStateChangeStrategy.init();

        RuleEngineExecutor executor = new RuleEngineExecutor();
        // The path is relative to the working directory; the installer is parsed before a context
        // is attached.
        executor.parseInputXmlFile(new File("003_engine/example/installer.xml"));
        ExecutionContext context = new ExecutionContext();
        executor.setExecutionContext(context);
        // Arguments are user, password, host and port, all passed as text.
        context.setConnectionArguments(new ArServerConnectionArguments(args[0], args[1], args[2], args[3]));
        // Commands with no directory of their own run here.
        context.setDir(new File("003_engine/example").getAbsolutePath());
        // The same object is registered three times, once per listener kind; without the last two
        // registrations no command lines would print.
        RunInstaller listener = new RunInstaller();
        executor.addListener(listener);
        context.addProcessBasedCommandStatusListener(listener);
        context.addArServerStateChangeCommandListener(listener);
        executor.execute();
    }

    /**
     * Installer events print unindented; stage groups, stages and commands each add two more
     * spaces.
     */
    public void executionStarting(Installer installer) { System.out.println("installer " + installer.getName() + " starts"); }
    public void executionEnded(Installer installer) { System.out.println("installer " + installer.getName() + " ended"); }
    public void executionFailed(Installer installer, Throwable error) { System.out.println("installer " + installer.getName() + " failed: " + error); }
    public void executionStarting(StageGroup stageGroup) { System.out.println("  stage group " + stageGroup.getName() + " starts"); }
    public void executionEnded(StageGroup stageGroup) { System.out.println("  stage group " + stageGroup.getName() + " ended"); }
    public void executionFailed(StageGroup stageGroup, Throwable error) { System.out.println("  stage group " + stageGroup.getName() + " failed: " + error); }
    public void executionStarting(Stage stage) { System.out.println("    stage " + stage.getLevel() + " starts"); }
    public void executionEnded(Stage stage) { System.out.println("    stage " + stage.getLevel() + " ended"); }
    public void executionFailed(Stage stage, Throwable error) { System.out.println("    stage " + stage.getLevel() + " failed: " + error); }
    /**
     * Process commands and AR state change commands print identical lines, both identified by
     * their note.
     */
    public void executionStarting(ProcessBasedCommand command) { System.out.println("      command '" + command.getNote() + "' starts"); }
    public void executionFinished(ProcessBasedCommand command) { System.out.println("      command '" + command.getNote() + "' ended"); }
    /**
     * Status updates are ignored on purpose, so only start, end, warning and failure are printed.
     */
    public void commandStatusUpdate(ProcessBasedCommand command, ProcessExecutionResult result) { }
    public void executionWarning(ProcessBasedCommand command, ProcessExecutionResult result, String warning) { System.out.println("      command '" + command.getNote() + "' warns: " + warning); }
    public void executionFailed(ProcessBasedCommand command, ProcessExecutionResult result, Exception exception) { System.out.println("      command '" + command.getNote() + "' failed: " + exception); }
    public void executionStarting(ARServerStateChangeCommand command) { System.out.println("      command '" + command.getNote() + "' starts"); }
    public void executionFinished(ARServerStateChangeCommand command) { System.out.println("      command '" + command.getNote() + "' ended"); }
    public void executionFailed(ARServerStateChangeCommand command, Exception exception) { System.out.println("      command '" + command.getNote() + "' failed: " + exception); }
}
