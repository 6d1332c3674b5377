package com.zaldetra.smbu.install.common.rule.engine.driver;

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
 * This command executes an Action Request System driver file.  In addition to checking the process' exit code to
 * determine if the command succeeded, this class also examines any messages which are printed to stdout in order
 * to determine if an execution failure occurred.
 * 
 * <p>Driver files prints messages to stdout which begin with:</p>
 * <code>Message number  : </code>
 * 
 * <p>followed immediately by an integer value representing the message id, e.g.
 * <code>Message number  : 11251</code>
 *
 */
public final class DriverCommand extends ProcessBasedCommand
{
	private static final Pattern RETURN_CODE_OK		= Pattern.compile("ReturnCode\\s*:\\s+OK",Pattern.CASE_INSENSITIVE);
	private static final Pattern RETURN_CODE_ERROR	= Pattern.compile("ReturnCode\\s*:\\s+ERROR",Pattern.CASE_INSENSITIVE);
	private static final Pattern MESSAGE_NUMBER		= Pattern.compile("Message number\\s*:\\s+(.+)",Pattern.CASE_INSENSITIVE);
	
	private static final String FILE_OPTION = "-x";
	private static final String PASSWORD_OPTION = "-p";
	private static final String USER_OPTION = "-u";
	private static final String HOST_OPTION = "-s";
	private static final String PORT_OPTION = "-P";
	
	private final String file;
	private final String output;
	private final MessageIdInterpreter	messageIdInterpreter;
	ParseErrorFromLog	arErrorLog;
	/**
	 * @param file
	 *      The absolute or relative path of the driver file to execute.
	 * @param output
	 *      The absolute or relative path of the file to which the driver
	 *      should direct its output.
	 * @param exitCodeInterpreter
	 *      The exit code interpreter which will be used to interpret the
	 *      program's exit code.
	 * @param messageIdInterpreter
	 *      The interpreter which will be used to interpret message ids printed
	 *      by the command.
	 * 
	 * @throws IllegalArgumentException
	 *      if <code>file</code> is null or empty.
	 */
	public DriverCommand( String file, String output, ExitCodeInterpreter exitCodeInterpreter, MessageIdInterpreter messageIdInterpreter, String note )
	{
		super(exitCodeInterpreter, note );

		if ( ParsingHelper.isNullOrEmpty(file, true)  )
			throw new IllegalArgumentException();

		// Backslashes become the platform separator so Windows-style paths also work elsewhere,
		// e.g. "forms\a.drv" becomes "forms/a.drv" on Unix.
		this.file = file.trim().replace("\\", File.separator);
		// A blank output path is stored as null, the same as no output path.
		if(output==null)
			this.output = null;
		else
			this.output = (output!=null && (output.trim().length()==0)) ? null: output.trim();
		this.messageIdInterpreter = messageIdInterpreter;
	}
	
	/**
	 * @return An array of command arguments which can be used to invoke the driver file
	 */
	@Override
	public CommandArray getCommandArray(ExecutionContext executionContext)
	{
		ArServerConnectionArguments connectionArguments = executionContext.getConnectionArguments();
		// The driver executable comes first, then option/value pairs in the order below.
		CommandArray commandArray = new CommandArray(GlobalRuleEngineProperties.getDriverFile());

		commandArray.append(HOST_OPTION);	// host
		commandArray.append(connectionArguments.getHost());
		
		commandArray.append(USER_OPTION);	// user
		commandArray.append(connectionArguments.getUser());
		
		commandArray.append(PORT_OPTION);	// port
		commandArray.append(connectionArguments.getPort());
		
		// For a blank password the -p option is left out entirely rather than passed with an empty
		// value.
		if ( !ParsingHelper.isNullOrEmpty(executionContext.getConnectionArguments().getPassword(), true) )
		{
			commandArray.append(PASSWORD_OPTION);	// password
			commandArray.appendPassword(connectionArguments.getPassword());
		}
		
		// The driver receives this.file as stored; the context directory is applied only to the
		// existence check in execute.
		commandArray.append(FILE_OPTION);				// driver file
		commandArray.append(this.file);
	
		return commandArray;
	}
	
	/**
	 * Returns a string representation of the object, including the file and output
	 * paths it refers to, and the exit code interpreter it uses.
	 * 
	 * @return a string representation of the object.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("[file=");
		builder.append(this.file);
		builder.append(",output=");
		builder.append(this.output);
		builder.append(",exitCodeInterpreter=");
		builder.append(this.getExitCodeInterpreter());
		builder.append("]");
		
		return builder.toString();
	}

	public synchronized String getOutput()
	{
		return this.output;
	}
	
	/**
	 * @return The output policy created for the file specified by the <code>output</code> property.
	 * 
	 * @throws IOException if the output policy cannot be created.
	 */
	@Override
	protected ProcessExecutor.OutputPolicy getOutputPolicy(ExecutionContext executionContext) throws IOException
	{
		return this.createOutputPolicy(executionContext,this.getOutput());
	}
	
	@Override
	protected String getCommandName()
	{
		return("Driver command");
	}

	
	/**
	 * Executes the driver file using the input arguments.
	 * When the method finishes and the execution result type is COMPLETED, the execution result's exit value is
	 * interpreted using the interpreter given to the command at construction time; <code>CommandExecutionException</code> is not guaranteed
	 * to be thrown if the exit value is interpreted as being a failure.
	 * 
	 * Note well that a failed execution is indicated not only by the process'
	 * exit condition, but also by the presence of messages identified by the 
	 * command's <code>MessageIdInterpreter</code> in the process' output.  If
	 * the assosciated message id interpreter interprets message ids as being failures, a <code>CommandExecutionException</code>
	 * will be thrown.
	 * 
	 * @param executionContext
	 *		The current execution context
	 
	 * @throws CommandExecutionException
	 *		If the process did not finish successfully.  The process is considered to not have finished
	 *		successfully if it timed out, if it did not even launch properly, if it printed a message
	 *		id which was interpreted as an error, or it its execution result type of COMPLETED and the 
	 *		exit code of the process is invalid (as indicated by the process' exit code interpreter).
	 *		<code>CommandExecutionFailedEvent</code>s and appropriate <code>ExecutionLogListener</code>
	 *		messages are generated if an exception is thrown.
	 */
	@Override
	public void execute(final ExecutionContext executionContext) throws CommandExecutionException
	{
		Log.getInstance().logInfoMessage(this, "Executing " + this.getCommandName(),null);
		String[] inheritedEnvironmentVariables = executionContext.getEnvironmentVariables();
		if(inheritedEnvironmentVariables == null){
			inheritedEnvironmentVariables = new String[]{};
		}
		
		final String osName = System.getProperty("os.name");
		
		String rikDir = GlobalRuleEngineProperties.getRikFile().getParent();
		

		String arDBLogsFolder= GlobalRuleEngineProperties.getARDBLogsFolder();

		// A new log reader is made on every run; parseLog reads its error lines, so parseLog
		// depends on execute having set this field.
		arErrorLog =  new ParseErrorFromLog(new File(arDBLogsFolder, "arerror.log"));
		// Patterns used to pick error lines out of arerror.log
		if(GlobalRuleEngineProperties.LOG_ERROR_ENABLED)
		{
			File arLogDir = new File(arDBLogsFolder);
			if(arLogDir.exists())
			{
				PropertyBundle expr = new PropertyBundle();
				expr.setProperty("\\(ARNOTE 20\\)", "\\(ARNOTE 21\\)");
				expr.setProperty("\\(ARERR \\d+\\)","");

				arErrorLog.setRegEx(expr);
				arErrorLog.startTail();
			}
		}
		
		// Put the RIK directory on the platform's shared library path
		String envVarName = null;
		// The name checks run in this order. "sun" also matches "SunOS", and "hp" matches "HP-UX".
		if ( osName.toLowerCase().contains("solaris") || osName.toLowerCase().contains("sun") || osName.toLowerCase().contains("linux") )
			envVarName = "LD_LIBRARY_PATH";
		else if ( osName.toLowerCase().contains("aix") )
			envVarName = "LIBPATH";
		else if ( osName.toLowerCase().contains("hp") )
			envVarName = "SHLIB_PATH";

		// Inherited variables are copied only when a library path variable was chosen. Otherwise,
		// on Windows for example, the new environment holds only the entries added below.
		List <String> envList = new ArrayList<String>();
		if ( envVarName != null )
		{
			String[] currentEnv = executionContext.getEnvironmentVariables();
			if ( currentEnv == null )
				currentEnv = new String[0];
			
			for ( int i = 0; i < currentEnv.length; i++ )
				envList.add(currentEnv[i]);
			// The RIK directory goes in front of the existing value, e.g.
			// "LD_LIBRARY_PATH=/opt/rik:/usr/lib".
			String libPath = System.getenv(envVarName);
			envList.add(envVarName + "=" + rikDir + (libPath == null ? "" : File.pathSeparator + libPath));
		}
		// This entry is added on every platform.
		envList.add("ARAPITIMEOUTS=7200:14400:21600");
		if ( osName.toLowerCase().trim().startsWith("win") )
		{
			// The value is copied from this JVM's environment because inherited variables are not
			// carried over on Windows.
			envList.add("SystemRoot="+System.getenv("SystemRoot"));
		}
		String[] newEnv = new String[envList.size()];
		envList.toArray(newEnv);
		// This replaces the context's variables, so later commands that share the context see them
		// too.
		executionContext.setEnvironmentVariables(newEnv);
		
		// The starting event fires before the file check, so a missing file produces a starting
		// event and a failed event but no finished event.
		this.fireExecutionStartingEvent(executionContext);
		
		{	
			File actualFile = new File(file);
			if ( !actualFile.isAbsolute() && !ParsingHelper.isNullOrEmpty(executionContext.getDir(), true) )
				actualFile = new File(executionContext.getDir(),this.file);
			
			if ( !actualFile.exists() )
			{
				CommandExecutionException exception = new CommandExecutionException("File " + this.file + " does not exist");
				// No process ran, so the result carries Integer.MIN_VALUE rather than a real exit
				// code.
				ProcessExecutionResult executionResult = new ProcessExecutionResult(ProcessExecutionResult.ResultType.UNABLE_TO_LAUNCH,Integer.MIN_VALUE);
				this.fireCommandExecutionFailedEvent(executionContext,executionResult,exception);
				if(GlobalRuleEngineProperties.LOG_ERROR_ENABLED)
				{
					arErrorLog.stopTail();
				}
				throw(exception);
			}
		}
		
		final CommandArray commandArray = this.getCommandArray(executionContext);
		final String commandArrayAsString = commandArray.toString();
		Log.getInstance().logInfoMessage(this, "Command array " + commandArrayAsString,null);
		
		ProcessExecutor.MultiOutputPolicy outputPolicy = new ProcessExecutor.MultiOutputPolicy();
		
		try
		{
			outputPolicy.addOutputPolicy(getOutputPolicy(executionContext));
		}
		catch (IOException e)
		{
			if(GlobalRuleEngineProperties.LOG_ERROR_ENABLED)
			{
				// The arerror.log tail is stopped on this early exit as well as after a normal
				// run.
				arErrorLog.stopTail();
			}
			throw new CommandExecutionException(e);
		}
		
		ProcessExecutor.StoreAllOutputPolicy storeAllOutputPolicy = new ProcessExecutor.StoreAllOutputPolicy();
		// This keeps every output line in memory for parseLog, alongside the output file policy.
		outputPolicy.addOutputPolicy(storeAllOutputPolicy);
		
		final ProcessExecutionResult result = executionContext.getProcessExecutor().run(commandArray,executionContext,outputPolicy);
		
		this.setLatestProcessExecutionResult(result);
		
		outputPolicy.close();
		
		Log.getInstance().logInfoMessage(this, "Execution result " + result,null);
		
		if(GlobalRuleEngineProperties.LOG_ERROR_ENABLED)
		{
			// The tail is stopped before parseLog reads the collected arerror.log lines.
			arErrorLog.stopTail();
		}
		
		final ExitCodeInterpreter interpreter = this.getExitCodeInterpreter();
		final ExitCodeInterpreter.Interpretation interpretation;
		
		// An interpretation exists only for COMPLETED. The inner switch below runs only in that
		// case, so it never sees null.
		if ( result.getResultType() == ProcessExecutionResult.ResultType.COMPLETED )
		{
			interpretation = interpreter.interpret(result.getExitCode());
		}
		else
		{
			interpretation = null;
		}
		this.fireCommandStatusUpdateEvent(executionContext, result);
		Log.getInstance().logInfoMessage(this, "Execution result " + result,null);
		CommandExecutionException exception = null;
		switch( result.getResultType() )
		{
			case COMPLETED:
				switch(interpretation)
				{
					case FAIL:
					{
						final String errorMessage = this.getCommandName() + " (" + commandArrayAsString + ")" + " returned an exit code of " + result.getExitCode() + ", which was interpreted as a failure";
						exception = new CommandExecutionException(errorMessage);
						break;
					}
					case WARN:
					{
						final String warningMessage = this.getCommandName() + " (" + commandArrayAsString + ")" + " returned an exit code of " + result.getExitCode() + ", which was interpreted as a warning";
						Log.getInstance().logInfoMessage(this, warningMessage,null);
						this.fireCommandExecutionWarningEvent(executionContext, result, warningMessage);
						break;
					}
					default:
					{
						//nothing to do
						break;
					}
				}
				break;
			case TIMED_OUT:
			{
				final String errorMessage = this.getCommandName() + " (" + commandArrayAsString + ")" + " was timed out";
				exception = new CommandExecutionException(errorMessage);
				break;
			}
			case UNABLE_TO_LAUNCH:
			{
				final String errorMessage = this.getCommandName() + " (" + commandArrayAsString + ")" + " could not be launched";
				exception = new CommandExecutionException(errorMessage);
				break;
			}
			default:
				break;
		}
		
		// With LOG_ERROR_ENABLED set, exit-code, time-out and launch failures are thrown only after
		// the message ids are read.
		if ( exception != null && !GlobalRuleEngineProperties.LOG_ERROR_ENABLED)
		{
			this.fireCommandExecutionFailedEvent(executionContext, result, exception);
			throw(exception);
		}
		
		// we interpret the message IDs printed in the output
		
		final MessageIdInterpreter.Interpretation messageIdInterpretation =  this.messageIdInterpreter.interpret(this.parseLog(storeAllOutputPolicy.getOutput()));
		// Any exit-code exception from above is kept, and a message id interpreted as an error
		// fails the command too.
		switch( messageIdInterpretation )
		{
			case FAIL:
			{
				final String errorMessage = "The execution log for " + this.getCommandName() + " (" + this.file +  ")" + " printed a message id which was interpreted as an error.";
				
				exception = new CommandExecutionException(errorMessage);
				break;
			}
			case WARN:
			{
				final String warningMessage = "The execution log for " + this.getCommandName() + " (" + this.file + ")" + " printed a message id which was interpreted as a warning.";

				Log.getInstance().logWarningMessage(this, warningMessage,null);
				this.fireCommandExecutionWarningEvent(executionContext, result, warningMessage);
				break;
			}
			default:
			{
				//nothing to do
				break;
			}
		}
		
		// Unlike the throw above, the finished event fires before a failure is raised here.
		this.fireExecutionFinishedEvent(executionContext);
		
		if ( exception != null )
		{
			this.fireCommandExecutionFailedEvent(executionContext, result, exception);
			throw(exception);
		}
		Log.getInstance().logInfoMessage(this, "Completed executing " + this.getCommandName(),null);
	}

	/**
	 * Looks for message ids in a log.  Specifically, after a line containing
	 * "ReturnCode : ERROR", looks for lines containing the text "Message number  :",
	 * and then extracts the message id which follows those words.  For example, given the string:
	 * 
	 * <code>Message number  : 11106</code>
	 * 
	 * The method would extract 11106 as the message number.  Note well that all whitespace
	 * between "Message number" and ":" is ignored.
	 * 
	 * Note that this method uses a case-insensitive regular expression to search
	 * for the message numbers.  It also ignores whitespace on the left and right
	 * of the message number.  The error lines found, along with any error lines
	 * collected from arerror.log, are passed to
	 * <code>GlobalRuleEngineProperties.setLogErrorAndWarning</code>.
	 * 
	 * @param log
	 *      The log to parse.  Empty strings as well as any string which does
	 *      not have a number after the preamble described earlier is
	 *      ignored.
	 * 
	 * @returns
	 *      The set of message numbers detecting in the log.  If a message number
	 *      appears multiple times, then it will only be returned once.  The resultant
	 *      "set" object is guaranteed to be sorted numerically in ascending order.  If no
	 *      message numbers could be detected in <code>log</code>, an empty set
	 *      is returned.
	 */
	public Set<Integer> parseLog(Iterable<String> log)
	{
		// A TreeSet drops duplicate ids and keeps them in ascending order.
		final Set<Integer> messageNumbers = new TreeSet<Integer>();
		boolean errorFound = false;
		final List<String> errorLine = new ArrayList<String>();
		// Once a "ReturnCode : ERROR" line is seen, every later line is checked only for a message
		// number. A later "ReturnCode : OK" line does not end that state, and message lines before
		// the first ERROR are ignored.
		for (final String line : log)
		{	
			if(errorFound)
			{
				Matcher matcher = MESSAGE_NUMBER.matcher(line);
				if(matcher.find())
				{
					// The whole rest of the line is taken as the number. "Message number  : 11251"
					// gives 11251, while "Message number : 11251 (x)" fails to parse and is logged
					// and skipped.
					final String messageNumber = matcher.group(1).trim();

					try
					{
						messageNumbers.add(Integer.parseInt(messageNumber));
						// Only lines whose number parsed are recorded, after the ERROR line that
						// opened the search.
						errorLine.add(line);
					}
					catch(NumberFormatException e)
					{
						Log.getInstance().logThrowable(this, e.getMessage(), null, e);
					}
				}
			}
			else
			{
				Matcher matcher = RETURN_CODE_OK.matcher(line);
				if(matcher.find())
				{
					errorFound = false;
				}
				else
				{
					matcher = RETURN_CODE_ERROR.matcher(line);
					if(matcher.find())
					{
						errorFound = true;
						errorLine.add(line);
					}
				}
			}

		}

		// Nothing is published unless an ERROR line was found. The arerror.log excerpts are added
		// between marker lines only when they exist.
		if(! errorLine.isEmpty()){
			if(arErrorLog.getErrorLines() != null && ! arErrorLog.getErrorLines().isEmpty()){
				errorLine.add("------ Excerpts from " + arErrorLog.getLogFile().getAbsolutePath() + " ------");
			for(final String line: arErrorLog.getErrorLines()){
				errorLine.add(line);
			}
			errorLine.add("------");
			}
			GlobalRuleEngineProperties.setLogErrorAndWarning(errorLine);
		}
		return(messageNumbers);
	}

	public String getFileName()
	{
		return(this.file);
	}
	
	@Override
	public String getCommandType()
	{
		return("driver_command");
	}
}
