/*
 * Exercises exec_command through the InstallerRuns helpers, which wrap command XML in a stage, a
 * group and an installer, read it, and execute it with an ExecutionContext. Before each test the
 * context dir is set to a fresh temporary folder, and runs_ is registered as the process listener.
 * Each test then compares the ordered runs_.events_ list, or the file the command wrote.
 */
package com.zaldetra.smbu.install.common.rule.engine.exec;

import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.group;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.installer;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.read;
import static com.zaldetra.smbu.install.common.rule.engine.InstallerRuns.stage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.InstallerRuns;
import com.zaldetra.smbu.install.common.rule.engine.RuleEngineExecutionException;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E5: exec_command's output file and the judging of its exit code.
 */
public class ExecCommandTest
{
    /**
     * The rule creates a new folder per test, and setUp points the context at it, so output files
     * from different tests never meet.
     */
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so these start empty; events_ holds only the
     * events of the current test.
     */
    private final InstallerRuns runs_ = new InstallerRuns();
    private final ExecutionContext context_ = new ExecutionContext();

    @Before
    public void setUp()
    {
        context_.setDir(folder_.getRoot().getPath());
        context_.addProcessBasedCommandStatusListener(runs_);
    }

    /**
     * Builds a command that runs /bin/sh -c "exit <code>". The interpreter XML is inserted as
     * given, and an empty string leaves out exit_code_interpreter entirely.
     */
    private static String exit(int code, String interpreter)
    {
        return "<exec_command><executable>/bin/sh</executable><argument>-c</argument><argument>exit " + code
                + "</argument>" + interpreter + "</exec_command>";
    }

    @Test
    public void copiesStandardOutputToTheOutputFileInTheContextDir() throws Exception
    {
        // The relative output path resolves against the context dir, and the logs subdirectory is
        // not made by the test.
        InstallerRuns.execute(read(installer(group("one", stage("1", "<exec_command><executable>/bin/echo</executable>"
                + "<argument>hello</argument><argument>world</argument><output>logs/echo.log</output></exec_command>")))),
                context_);

        // echo joins its two arguments with a space, giving exactly one line.
        assertEquals(Arrays.asList("hello world"), FileHelper.readLines(new File(folder_.getRoot(), "logs/echo.log"), false));
    }

    @Test
    public void judgesExitCodesByTheWarningThenTheFailureCodes() throws Exception
    {
        // Codes are ranges or single values separated by commas; "-1" here is a single value.
        String codes = "<exit_code_interpreter warning_codes=\"3-4,-1\" failure_codes=\"1-100\"/>";
        try
        {
            // Worked trace: exit 3 is in both lists but ends as a warning, so warning codes are
            // checked first. Exit 200 is in neither list and just finishes. Exit 1 under the
            // unparseable failure_codes "one" also finishes. Exit 5 falls in 1-100 and fails, so
            // exit 0 never starts.
            InstallerRuns.execute(read(installer(group("one", stage("1", exit(3, codes) + exit(200, codes)
                    + exit(1, "<exit_code_interpreter failure_codes=\"one\"/>") + exit(5, codes) + exit(0, ""))))),
                    context_);
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            assertEquals(Arrays.asList("process start", "process exit 3", "process warning", "process finish",
                    "process start", "process exit 200", "process finish", "process start", "process exit 1",
                    "process finish", "process start", "process exit 5", "process fail"), runs_.events_);
        }
    }

    @Test
    public void failsWhenTheProgramCannotBeLaunched() throws Exception
    {
        try
        {
            // The executable path points into the temporary folder where nothing was created; the
            // empty interpreter element uses no codes.
            InstallerRuns.execute(read(installer(group("one", stage("1", "<exec_command><executable>"
                    + new File(folder_.getRoot(), "missing") + "</executable><exit_code_interpreter/></exec_command>")))),
                    context_);
            fail();
        }
        catch (RuleEngineExecutionException e)
        {
            // No exit event appears, because the process never ran; UNABLE_TO_LAUNCH comes
            // directly between start and fail.
            assertEquals(Arrays.asList("process start", "process UNABLE_TO_LAUNCH", "process fail"), runs_.events_);
        }
    }
}
