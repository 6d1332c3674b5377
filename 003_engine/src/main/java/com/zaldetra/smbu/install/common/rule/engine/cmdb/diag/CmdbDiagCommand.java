package com.zaldetra.smbu.install.common.rule.engine.cmdb.diag;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutor;

import java.io.File;
import java.io.IOException;

/**
 * This class executes the cmdb diag tool.
 */
public final class CmdbDiagCommand extends ProcessBasedCommand {

   /**
    * The option for port.
    */
   private static final String PORT_OPTION = "-t";

   /**
    * The option for specifying a file.
    */
   private static final String FILE_OPTION = "-i";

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
    * The force option.
    */
   private static final String FORCE_OPTION = "-f";

   /**
    * The file.
    */
   private final String file;
   /**
    * The file that the output should be piped into.
    */
   private final String output;

   /**
    * Constructor.
    * 
    * @param file
    *           the cmdb file to execute, not null
    * @param output
    *           the file that the output should be piped into, maybe null
    * @param exitCodeInterpreter
    *           the exit code interpreter for the command, not null
    * @param note
    *           the note object, maybe null
    */
   public CmdbDiagCommand(final String file, final String output, final ExitCodeInterpreter exitCodeInterpreter, final String note) {
      super(exitCodeInterpreter, note);

      // A null or empty file name is rejected here, before trim() below would be called on it; the
      // exception carries no message.
      if (ParsingHelper.isNullOrEmpty(file, true)) {
         throw new IllegalArgumentException();
      }
      // Backslashes become the platform separator, so "scripts\a.xml" becomes "scripts/a.xml" on
      // Unix and stays unchanged on Windows.
      this.file = file.trim().replace("\\", File.separator);
      // A blank output name is stored as null, which means no output file.
      this.output = (output == null || output.trim().length() == 0) ? null : output.trim();
   }

   @Override
   public CommandArray getCommandArray(final ExecutionContext executionContext) {
      ArServerConnectionArguments connectionArguments = executionContext.getConnectionArguments();

      // Each option is appended directly before its value, so the tool receives pairs such as "-s
      // host".
      CommandArray commandArray = new CommandArray(GlobalRuleEngineProperties.getCmdbDiagFile());
      commandArray.append(HOST_OPTION);
      commandArray.append(connectionArguments.getHost());
      commandArray.append(USER_OPTION);
      commandArray.append(connectionArguments.getUser());
      commandArray.append(PASSWORD_OPTION);
      // The password goes through appendPassword rather than append.
      commandArray.appendPassword(connectionArguments.getPassword());
      commandArray.append(PORT_OPTION);
      commandArray.append(connectionArguments.getPort());

      commandArray.append(FILE_OPTION);
      commandArray.append(file);

      // The force flag takes no value and is always passed last.
      commandArray.append(FORCE_OPTION);

      return commandArray;
   }

   public synchronized String getOutput() {
      return output;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected String getCommandName() {
      return "CMDB Diag command";
   }

   @Override
   public String toString() {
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
      // The output name may be null here when no output file was given.
      return createOutputPolicy(executionContext, getOutput());
   }


   public String getFileName() {
      return file;
   }

   /**
    * @see com.zaldetra.smbu.install.common.rule.engine.ProcessBasedCommand#getCommandType()
    */
   @Override
   public String getCommandType() {
      return "cmdb_diag_command";
   }

}
