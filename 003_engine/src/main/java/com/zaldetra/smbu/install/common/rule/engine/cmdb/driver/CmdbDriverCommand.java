/*
 * Runs the CMDB driver tool as a child process against an AR server and decides success from both
 * its exit code and the message ids it prints. execute builds the child environment, may start
 * tailing two server log files, checks that the driver file exists, then runs the command from
 * getCommandArray through the context's process executor. Output goes both to the optional output
 * file and to an in-memory store, which parseLog scans for error blocks and message numbers for
 * the MessageIdInterpreter. execute assigns arErrorLog and cmdbENGLog, and parseLog reads them, so
 * execute must run first whenever the output holds an error block.
 */
package com.zaldetra.smbu.install.common.rule.engine.cmdb.driver;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.property.PropertyBundle;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutor;
import com.zaldetra.smbu.install.common.rule.engine.driver.MessageIdInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.parsetaillog.ParseErrorFromLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class executes the cmdb driver tool.
 */
public final class CmdbDriverCommand extends ProcessBasedCommand {

   /**
    * The option for port.
    */
   private static final String PORT_OPTION = "-t";

   /**
    * The option for specifying a file.
    */
   private static final String FILE_OPTION = "-x";

   /**
    * The option for password.
    */
   private static final String PASSWORD_OPTION = "-p";

   /**
    * The option for user.
    */
   private static final String USER_OPTION = "-u";

   /**
    * The option for host.
    */
   private static final String HOST_OPTION = "-s";

   /**
    * The file.
    */
   private final String file;
   /**
    * The file that the output should be piped into.
    */
   private final String output;

   /**
    * Represents a pattern that matches a message number.
    */
   private static final Pattern MESSAGE_NUMBER = Pattern.compile("Message number\\s*:\\s+(.+)", Pattern.CASE_INSENSITIVE);
   /**
    * Represents a pattern that matches the output of return code OK.
    */
   private static final Pattern RETURN_CODE_OK = Pattern.compile("ReturnCode\\s*:\\s+OK", Pattern.CASE_INSENSITIVE);
   /**
    * Represents a pattern that matches the output of return code ERROR.
    */
   private static final Pattern RETURN_CODE_ERROR = Pattern.compile("ReturnCode\\s*:\\s+ERROR", Pattern.CASE_INSENSITIVE);
   /**
    * A command that understands the various CMDB tool message ids.
    */
   private final MessageIdInterpreter messageIdInterpreter;

   /**
    * Both are replaced with new ParseErrorFromLog objects on every execute, whether or not error
    * logging is enabled. parseLog reads their error lines to attach excerpts.
    */
   ParseErrorFromLog arErrorLog;
   ParseErrorFromLog cmdbENGLog;

   /**
    * Constructor.
    * 
    * @param file
    *           the cmdb file to execute, not null
    * @param output
    *           the file that the output should be piped into, maybe null
    * @param exitCodeInterpreter
    *           the exit code interpreter for the command, not null
    * @param messageIdInterpreter
    *           the CMDB message id interpreter, not null
    * @param note
    *           the note object, maybe null
    */
   public CmdbDriverCommand(final String file, final String output, final ExitCodeInterpreter exitCodeInterpreter,
      final MessageIdInterpreter messageIdInterpreter, final String note) {
      // The base class keeps the exit code interpreter and note. execute reads the interpreter
      // back through getExitCodeInterpreter.
      super(exitCodeInterpreter, note);

      // A missing file name fails construction before any field is set.
      if (ParsingHelper.isNullOrEmpty(file, true)) {
         throw new IllegalArgumentException();
      }
      // Backslashes become the platform separator, so "scripts\a.xml" turns into "scripts/a.xml"
      // on Unix and stays unchanged on Windows.
      this.file = file.trim().replace("\\", File.separator);
      // A blank output value is stored as null, so callers see a single value meaning no output
      // file.
      this.output = (output == null || output.trim().length() == 0) ? null : output.trim();
      // execute calls this interpreter whenever it reaches message id interpretation, so the
      // constructor contract requires it to be non-null.
      this.messageIdInterpreter = messageIdInterpreter;

   }

   @Override
   public CommandArray getCommandArray(final ExecutionContext executionContext) {
      ArServerConnectionArguments connectionArguments = executionContext.getConnectionArguments();

      // Arguments follow the executable path in a fixed order: host, user, password, port, then
      // the driver file.
      CommandArray commandArray = new CommandArray(GlobalRuleEngineProperties.getCmdbDriverFile());
      commandArray.append(HOST_OPTION);
      commandArray.append(connectionArguments.getHost());
      commandArray.append(USER_OPTION);
      commandArray.append(connectionArguments.getUser());
      commandArray.append(PASSWORD_OPTION);
      // The password goes through appendPassword instead of append, so CommandArray handles it
      // apart from plain arguments.
      commandArray.appendPassword(connectionArguments.getPassword());
      commandArray.append(PORT_OPTION);
      commandArray.append(connectionArguments.getPort());

      commandArray.append(FILE_OPTION);
      commandArray.append(file);

      return commandArray;
   }

   /**
    * The field is final, so the lock only orders this read with other synchronized members of the
    * instance.
    */
   public synchronized String getOutput() {
      return output;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected String getCommandName() {
      // The same name appears in the start, warning and failure messages built by execute.
      return "CMDB Driver command";
   }

   @Override
   public String toString() {
      // Only the file, output and exit code interpreter are shown. The note and the message id
      // interpreter are left out.
      StringBuilder builder = new StringBuilder();
      builder.append("[file=");
      builder.append(file);
      builder.append(",output=");
      builder.append(output);
      builder.append(",exitCodeInterpreter=");
      builder.append(getExitCodeInterpreter());
      builder.append("]");
      return builder.toString();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected ProcessExecutor.OutputPolicy getOutputPolicy(ExecutionContext executionContext) throws IOException {
      // execute wraps this policy in a MultiOutputPolicy next to a store-all policy, so the output
      // file and parseLog see the same stream.
      return createOutputPolicy(executionContext, getOutput());
   }

   /**
    * Lines are ignored until one matches "ReturnCode : ERROR". After that, every "Message number :
    * n" line adds n and keeps the line. The OK check runs only before an error is seen, so error
    * mode lasts to the end. Example: "ReturnCode: OK", "ReturnCode: ERROR", "Message number :
    * 1234", "Message number : abc" yields {1234}. The kept lines are the ERROR line and the 1234
    * line, and "abc" is only logged.
    */
   public Set<Integer> parseLog(final Iterable<String> log) {
      // TreeSet keeps the numbers sorted and folds repeats, so a message printed twice counts
      // once.
      final Set<Integer> messageNumbers = new TreeSet<Integer>();
      boolean errorFound = false;
      final List<String> errorLine = new ArrayList<String>();
      for (final String line : log) {
         if (errorFound) {
            final Matcher matcher = MESSAGE_NUMBER.matcher(line);
            if (matcher.find()) {
               // group(1) takes everything after the colon and its whitespace to the end of the
               // line. Trimming drops trailing spaces that would make parseInt fail.
               final String messageNumber = matcher.group(1).trim();
               try {
                  messageNumbers.add(Integer.parseInt(messageNumber));
                  errorLine.add(line);
               } catch (final NumberFormatException e) {
                  // A value that is not a number is logged and skipped, and its line is not added
                  // to errorLine.
                  Log.getInstance().logThrowable(this, e.getMessage(), null, e);
               }
            }
         } else {
            Matcher matcher = RETURN_CODE_OK.matcher(line);
            if (matcher.find()) {
               errorFound = false;
               continue;
            }
            matcher = RETURN_CODE_ERROR.matcher(line);
            if (matcher.find()) {
               errorFound = true;
               errorLine.add(line);
               continue;
            }
         }
      }

      // Excerpts are attached and published only when an error block was found, so a clean run
      // leaves the global error list untouched.
      if (!errorLine.isEmpty()) {

         // Each log's lines are framed by a header naming the log's absolute path and a closing
         // dashes line.
         if (arErrorLog.getErrorLines() != null && !arErrorLog.getErrorLines().isEmpty()) {
            errorLine.add("------ Excerpts from " + arErrorLog.getLogFile().getAbsolutePath() + " ------");
            for (final String line : arErrorLog.getErrorLines()) {
               errorLine.add(line);
            }
            errorLine.add("------");
         }

         if (cmdbENGLog.getErrorLines() != null && !cmdbENGLog.getErrorLines().isEmpty()) {
            errorLine.add("------ Excerpts from " + cmdbENGLog.getLogFile().getAbsolutePath() + " ------");
            for (final String line : cmdbENGLog.getErrorLines()) {
               errorLine.add(line);
            }
            errorLine.add("------");
         }

         // The collected lines, with both excerpts, go to a global store that other code can read
         // after this command ends.
         GlobalRuleEngineProperties.setLogErrorAndWarning(errorLine);
      }

      return messageNumbers;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void execute(final ExecutionContext executionContext) throws CommandExecutionException {

      Log.getInstance().logInfoMessage(this, "Executing " + getCommandName(), null);

      String[] inheritedEnvironmentVariables = executionContext.getEnvironmentVariables();
      if (inheritedEnvironmentVariables == null) {
         inheritedEnvironmentVariables = new String[0];
      }

      // Both parsers are created even when tailing is skipped, so parseLog never finds these
      // fields unset after execute.
      String arDBLogsFolder = GlobalRuleEngineProperties.getARDBLogsFolder();
      arErrorLog = new ParseErrorFromLog(new File(arDBLogsFolder, "arerror.log"));
      cmdbENGLog = new ParseErrorFromLog(new File(arDBLogsFolder, "cmdbengdebug.log"));
      // Tailing starts only when logging is enabled and the log folder exists. The patterns are
      // set before startTail so the tail filters with them from its first line.
      if (GlobalRuleEngineProperties.LOG_ERROR_ENABLED && new File(arDBLogsFolder).exists()) {

         PropertyBundle arErrorRegEx = new PropertyBundle();
         // Each entry pairs a pattern with a second pattern; the pattern for AR error entries is
         // paired with an empty string.
         arErrorRegEx.setProperty("\\(ARNOTE 20\\)", "\\(ARNOTE 21\\)");
         arErrorRegEx.setProperty("\\" + "(ARERR \\d+\\)", "");
         arErrorLog.setRegEx(arErrorRegEx);

         PropertyBundle cmdbErrorRegEx = new PropertyBundle();
         cmdbErrorRegEx.setProperty("\\[" + "\\s+ERROR\\s+\\]", "");
         cmdbErrorRegEx.setProperty("\\" + "[WARNING\\]", "");
         cmdbENGLog.setRegEx(cmdbErrorRegEx);
         // Tails start before the driver launches so lines the server writes during the run are
         // captured.
         arErrorLog.startTail();
         cmdbENGLog.startTail();

      }

      // The OS name picks which variable the platform's loader uses to find shared libraries.
      final String osName = System.getProperty("os.name");
      final String rikDir = GlobalRuleEngineProperties.getRikFile().getParent();
      final String cmdbDir = GlobalRuleEngineProperties.getCmdbDriverFile().getParent();
      // The Environment Variable used to search for shared library.
      String variableName = null;
      // Matching is by substring on the lowercased name, e.g. "Linux" gives LD_LIBRARY_PATH.
      // Windows and any other name leave variableName null.
      if (osName.toLowerCase().contains("solaris") || osName.toLowerCase().contains("sun") || osName.toLowerCase().contains("linux")) {
         variableName = "LD_LIBRARY_PATH";
      }
      else if (osName.toLowerCase().contains("aix")) {
         variableName = "LIBPATH";
      }
      else if (osName.toLowerCase().contains("hp")) {
         variableName = "SHLIB_PATH";
      }
      // When no variable is chosen, envList starts empty, so the context's environment is replaced
      // by just the entries added below.
      final List<String> envList = new ArrayList<String>();
      // Making sure the Environment Variable has been passed down the process
      // chain.
      if (variableName != null) {
         String[] currentEnv = executionContext.getEnvironmentVariables();
         if (currentEnv == null) {
            currentEnv = new String[0];
         }
         // After the copy, the library variable is added with the CMDB driver directory first,
         // then the RIK directory, then the JVM's own value when it has one.
         for (int i = 0; i < currentEnv.length; i++) {
            envList.add(currentEnv[i]);
         }
         // prepend the CMDB driver and RIK directories to the library path
         String libPath = System.getenv(variableName);
         // Example on Linux: cmdbDir /opt/cmdb, rikDir /opt/rik and JVM value /usr/lib give
         // "LD_LIBRARY_PATH=/opt/cmdb:/opt/rik:/usr/lib". An entry for the same variable copied
         // from the context stays in the list beside this one.
         envList.add(variableName + "=" + cmdbDir + File.pathSeparator + rikDir + (libPath == null ? "" : File.pathSeparator + libPath));
      }
      // Make sure ARAPITIMEOUTS is always set.
      envList.add("ARAPITIMEOUTS=7200:14400:21600");
      // Pass SystemRoot down on Windows platforms.
      if (osName.toLowerCase().trim().startsWith("win")) {
         // If SystemRoot is unset in the JVM, string concatenation produces the text
         // "SystemRoot=null".
         envList.add("SystemRoot=" + System.getenv("SystemRoot"));
      }
      // Creating a array of String containing the new environment variables and
      // values we pass down
      final String[] newEnv = new String[envList.size()];
      envList.toArray(newEnv);
      // The new array replaces the context's environment, so later commands that share this
      // context inherit it.
      executionContext.setEnvironmentVariables(newEnv);

      // The starting event fires before the existence check, so a missing file yields a starting
      // event followed by a failure event.
      fireExecutionStartingEvent(executionContext);
      File actualFile = new File(file);
      // A relative path is resolved against the context directory when one is set; otherwise File
      // resolves it against the JVM working directory.
      if (!actualFile.isAbsolute()) {
         if (!ParsingHelper.isNullOrEmpty(executionContext.getDir(), true)) {
            actualFile = new File(executionContext.getDir(), file);
         }
      }
      if (!actualFile.exists()) {
         CommandExecutionException exception = new CommandExecutionException("File " + file + " does not exist");
         // No process ran, so there is no real exit code. Integer.MIN_VALUE fills that slot with
         // UNABLE_TO_LAUNCH.
         ProcessExecutionResult executionResult =
            new ProcessExecutionResult(ProcessExecutionResult.ResultType.UNABLE_TO_LAUNCH, Integer.MIN_VALUE);
         fireCommandExecutionFailedEvent(executionContext, executionResult, exception);
         throw exception;
      }

      CommandArray commandArray = getCommandArray(executionContext);
      String commandArrayAsString = commandArray.toString();
      Log.getInstance().logInfoMessage(this, "Command array " + commandArrayAsString, null);

      // The store-all policy keeps every output line in memory for parseLog after the process
      // ends.
      ProcessExecutor.MultiOutputPolicy outputPolicy = new ProcessExecutor.MultiOutputPolicy();
      try {
         outputPolicy.addOutputPolicy(getOutputPolicy(executionContext));
      } catch (IOException e) {
         // This path throws without firing a failure event, unlike the other failure paths in
         // execute.
         throw new CommandExecutionException(e);
      }
      ProcessExecutor.StoreAllOutputPolicy storeAllOutputPolicy = new ProcessExecutor.StoreAllOutputPolicy();
      outputPolicy.addOutputPolicy(storeAllOutputPolicy);

      ProcessExecutionResult result = executionContext.getProcessExecutor().run(commandArray, executionContext, outputPolicy);
      // The result is recorded before the output policies are closed.
      setLatestProcessExecutionResult(result);
      outputPolicy.close();

      Log.getInstance().logInfoMessage(this, "Execution result " + result, null);

      // Tails stop only after the process ends, so excerpts cover the whole run.
      if (GlobalRuleEngineProperties.LOG_ERROR_ENABLED) {
         arErrorLog.stopTail();
         cmdbENGLog.stopTail();
      }

      ExitCodeInterpreter interpreter = getExitCodeInterpreter();
      ExitCodeInterpreter.Interpretation interpretation;
      // Only a completed process has a meaningful exit code. The null interpretation is never
      // switched on, because that switch runs only under COMPLETED.
      if (result.getResultType() == ProcessExecutionResult.ResultType.COMPLETED) {
         interpretation = interpreter.interpret(result.getExitCode());
      }
      else {
         interpretation = null;
      }

      fireCommandStatusUpdateEvent(executionContext, result);

      Log.getInstance().logInfoMessage(this, "Execution result " + result, null);

      // Check the exit code
      String errorMessage;
      CommandExecutionException exception = null;
      switch (result.getResultType()) {
         case COMPLETED:
            // FAIL prepares an exception that is thrown later. WARN logs and fires a warning event
            // but does not stop the command.
            switch (interpretation) {
               case FAIL: {
                  String failureMessage = new StringBuilder(getCommandName()).append(" (").append(commandArrayAsString).append(")").append(
                     " returned an exit code of ").append(result.getExitCode()).append(", which was interpreted as a failure").toString();
                  exception = new CommandExecutionException(failureMessage);
               }
                  break;
               case WARN: {
                  String warningMessage =
                     new StringBuilder(getCommandName()).append(" (").append(commandArrayAsString).append(")").append(
                        " returned an exit code of ").append(result.getExitCode()).append(", which was interpreted as a warning").toString();
                  Log.getInstance().logInfoMessage(this, warningMessage, null);

                  fireCommandExecutionWarningEvent(executionContext, result, warningMessage);
               }
                  break;
               default:
                  // do nothing
            }

            break;
         case TIMED_OUT:
            // Timeouts and launch failures are treated as failures whatever the interpreters say.
            errorMessage = getCommandName() + " (" + commandArrayAsString + ") was timed out";
            exception = new CommandExecutionException(errorMessage);
            break;
         case UNABLE_TO_LAUNCH:
            errorMessage = getCommandName() + " (" + commandArrayAsString + ") could not be launched";
            exception = new CommandExecutionException(errorMessage);
            break;
         default:
            // do nothing here
      }

      // If command execution fails and error log is enabled, don't throw an
      // exception immediately
      // It is necessary to add error/warnings in MessageIdInterpreter
      if (exception != null && !GlobalRuleEngineProperties.LOG_ERROR_ENABLED) {
         // With error logging disabled, the failure is thrown at once and the output is never
         // parsed. With it enabled, execution continues so parseLog can publish the log excerpts
         // first.
         fireCommandExecutionFailedEvent(executionContext, result, exception);
         throw exception;
      }

      // The message numbers parseLog extracts from stored output decide this second verdict. Its
      // side effect also publishes error lines.
      MessageIdInterpreter.Interpretation messageIdInterpretation =
         messageIdInterpreter.interpret(parseLog(storeAllOutputPolicy.getOutput()));
      // An exception built from the exit code or result type is kept, and a message id
      // interpreted as an error fails the command too.
      switch (messageIdInterpretation) {
         case FAIL: {
            final String failureMessage =
               new StringBuilder("The execution log for ").append(getCommandName()).append(" (").append(file).append(")").append(
                  " printed a message id which was interpreted as an error.").toString();

            // On FAIL, the exception variable is set to a new message-id failure, replacing one
            // built from the exit code or result type.
            exception = new CommandExecutionException(failureMessage);
         }
            break;
         case WARN: {
            String warningMessage =
               new StringBuilder("The execution log for ").append(getCommandName()).append(" (").append(file).append(")").append(
                  " printed a message id which was interpreted as a warning.").toString();
            Log.getInstance().logWarningMessage(this, warningMessage, null);

            fireCommandExecutionWarningEvent(executionContext, result, warningMessage);
            break;
         }
         default:
            // do nothing
      }
      // The finished event fires before any failure event and throw below.
      fireExecutionFinishedEvent(executionContext);

      // Both exit code and message id failures are thrown from here once error logging is enabled.
      if (exception != null) {
         fireCommandExecutionFailedEvent(executionContext, result, exception);
         throw exception;
      }
      Log.getInstance().logInfoMessage(this, "Completed executing " + getCommandName(), null);
   }

   public String getFileName() {
      return file;
   }

   /**
    * @see com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand#getCommandType()
    */
   @Override
   public String getCommandType() {
      // A fixed type identifier distinct from the command name used in messages.
      return "cmdb_driver_command";
   }

}
