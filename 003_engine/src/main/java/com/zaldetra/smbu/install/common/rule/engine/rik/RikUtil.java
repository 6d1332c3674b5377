package com.zaldetra.smbu.install.common.rule.engine.rik;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.math.set.IntegerSet;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutor;
import com.zaldetra.smbu.install.common.rule.engine.conditions.SharedApplicationPropertiesUtil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to execute various rik commands.
 */
public final class RikUtil
{
    /**
     * These are the rik sub command names, passed as the sub command or as the server info
     * parameter.
     */
    private static final String GET = "get";
    private static final String APPINFO = "appinfo";
    private static final String GETSVRINFO = "getsvrinfo";
    private static final String SETSVRINFO = "setsvrinfo";
    private static final String VERADMIN = "veradmin";
    private static final String GETGROUP = "getgroup";
    private static final String GRPCNFLCT = "grpcnflct";
    private static final String UPDATEGRP = "updategrp";
    private static final String DELETE = "delete";
    private static final String PING="ping";

	/**
	 * This is the status value sent when a property status does not matter. defaultArguments
	 * applies it to every command.
	 */
	public static final String DEFAULT_PROPERTY_STATUS = "0";

    /**
     * Group 1 captures everything between the parentheses after "value". Because ".*" is greedy,
     * it runs to the last ")" on the line. For example, "server info param (P) value (abc)" yields
     * "abc".
     */
    public static final Pattern SERVER_INFO_SEARCH_PATTERN =
        Pattern.compile("server info param\\s*\\(.*\\)\\s+value\\s+\\((.*)\\)");

    /**
     * Group 1 captures the form name in parentheses. It is greedy, so it also runs to the last ")"
     * on the line.
     */
    private static final Pattern GET_GROUP_SEARCH_PATTERN =
            Pattern.compile("Writing group-like form name\\s*\\((.*)\\)");

    private static final int SERVER_INFO_RESULT_GROUP_INDEX = 1;

    private static final int GET_GROUP_RESULT_GROUP_INDEX = 1;

    /**
     * Execute veradmin command.
            *
     * @param connectionArguments
     *            ArServerConnectionArguments for veradmin
     * @return ProcessExecutionResult
     */
    public static ProcessExecutionResult veradmin(
            ArServerConnectionArguments connectionArguments) {
            // When the Java flag is set, the call goes straight to RIKUtilJava and nothing below
            // runs.
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return RIKUtilJava.veradminRIKJ(connectionArguments);
        }

        RikCommandLineArguments arguments = defaultArguments();
        // defaultArguments turns on the no-console-output option, and veradmin switches it back
        // off.
        arguments.setNoOutputToConsoleOptionUsed(false);
        arguments.setSubCommand(VERADMIN);

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommand rikCommand = new RikCommand(arguments);
        // Every CommandExecutionException is swallowed here and nothing propagates to the caller.
        // Only failures whose message contains "could not be launched" are logged. Other failures
        // show up only in the returned result.
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        // This is the result of the last run, returned whether or not execute threw.
        return rikCommand.getLatestProcessExecutionResult();
    }

    /**
     * Execute ping command.
            *
     * @param connectionArguments
     *            ArServerConnectionArguments for ping
     * @return ProcessExecutionResult
     */
    public static ProcessExecutionResult ping(
        ArServerConnectionArguments connectionArguments)
        {
            // When the Java flag is set, the call goes straight to RIKUtilJava and nothing below
            // runs.
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return RIKUtilJava.pingRIKJ(connectionArguments);
        }

        RikCommandLineArguments arguments = defaultArguments();
        arguments.setSubCommand(PING);


        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommand rikCommand = new RikCommand(arguments);
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        // This is the result of the last run, returned whether or not execute threw.
        return rikCommand.getLatestProcessExecutionResult();
    }



    /**
     * Executes the appinfo rik command with the specified propertyName,
     * guid status and a warning code interpreter
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @param status
     *            An empty string or 0 if this parameter is not relevant.
     * @return the first line of the command output
     * @throws CommandExecutionException when the command fails
     */
    public static String appinfo(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments, String status,
            ExitCodeInterpreter exitCodeInterpreter) throws CommandExecutionException {
        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();

        // Plain appinfo lookups always send "get" as the server info parameter.
        arguments.setServerInfoParameter(GET);
        arguments.setSubCommand(APPINFO);
        arguments.setPropertyName(propertyName);
        arguments.setGuid(guid);
        // This overrides the status that defaultArguments already set to DEFAULT_PROPERTY_STATUS.
        arguments.setPropertyStatus(status);

        RikCommand rikCommand = new RikCommand(arguments, exitCodeInterpreter,
                "");
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
            throw e;
        }
        // Only the first output line is returned, and any further lines are dropped.
        return rikCommand.getFirstLineOfOutput();
    }

    /**
     * Executes the appinfo rik command with the specified propertyName,
     * guid and status.
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @param status
     *            An empty string or 0 if this parameter is not relevant.
     * @return the first line of the command output
     * @throws CommandExecutionException
     */
    public static String appinfo(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments, String status)
            throws CommandExecutionException {

        // Any CommandExecutionException from the Java path is caught, and execution falls through
        // to the command-line path below. The Java path therefore acts as a first attempt, not as
        // the only route.
        if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            try {
                return (String) RIKUtilJava.appinfoRIKJ(propertyName, guid,
                        connectionArguments, status);
            } catch (CommandExecutionException e) {
                if (e.getMessage().contains("could not be launched")) {
                    Log.getInstance().logThrowable(RIKUtilJava.class,"", null, e);
                }
            }
        }

            // A new interpreter is built on each call. Exit code 10 is listed as a warning, and
            // IntegerSet.NON_ZERO is passed as the second set.
            IntegerSet warningCodes = new IntegerSet();
            warningCodes.add(SharedApplicationPropertiesUtil.NO_PROPERTY_FOUND_EXIT_CODE); // exit code 10 is only a warning

            ExitCodeInterpreter exitCodeInterpreter = new ExitCodeInterpreter(
                warningCodes, IntegerSet.NON_ZERO);
        return appinfo(propertyName, guid, connectionArguments, status,
                exitCodeInterpreter);

    }

    /**
     * Executes the appinfo rik command with the specified propertyName and
     * guid and default status.
     *
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @return the first line of the command output
     * @throws CommandExecutionException
     */
    public static String appinfo(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments)
            throws CommandExecutionException {
        // The status defaults to "0", the same value defaultArguments uses.
        return appinfo(propertyName, guid, connectionArguments,
                DEFAULT_PROPERTY_STATUS);
    }


    /**
     * Executes the appinfo rik command with the specified propertyName,
     * guid, subcommand, property value, status and warning code interpeter.
     *
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param subcommand
     *            The appinfo subcommand. Can not be null.
     * @param propertyValue
     *            The property value for appinfo.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @param status
     *            An empty string or 0 if this parameter is not relevant.
     * @return the first line of the command output
     * @throws CommandExecutionException when the command fails
     */
    public static String appinfo(String propertyName, String guid,
                                 String subcommand, String propertyValue,
                                 ArServerConnectionArguments connectionArguments, String status,
                                 ExitCodeInterpreter exitCodeInterpreter) throws CommandExecutionException {

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();

        // In this overload the caller's subcommand goes into the server info parameter slot, and
        // the rik sub command stays appinfo. The property value is passed through the mode option.
        arguments.setServerInfoParameter(subcommand);
        arguments.setSubCommand(APPINFO);
        arguments.setPropertyName(propertyName);
        arguments.setGuid(guid);
        arguments.setMode(propertyValue);
        arguments.setPropertyStatus(status);

        RikCommand rikCommand = new RikCommand(arguments, exitCodeInterpreter, "");
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
            throw e;
        }
        // Only the first output line is returned, and any further lines are dropped.
        return rikCommand.getFirstLineOfOutput();
    }

    /**
     * Executes the appinfo rik command with the specified propertyName,
     * guid, subcommand, property value and status.
     *
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param subcommand
     *            The appinfo subcommand. Can not be null.
     * @param propertyValue
     *            The property value for appinfo.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @param status
     *            An empty string or 0 if this parameter is not relevant.
     *
     * @return the first line of the command output
     * @throws CommandExecutionException
     */
    public static String appinfo(String propertyName, String guid,
            String subcommand, String propertyValue,
            ArServerConnectionArguments connectionArguments, String status)
            throws CommandExecutionException {
        // This is the same exit code setup as the four-argument appinfo, so both overload families
        // treat exit code 10 alike.
        IntegerSet warningCodes = new IntegerSet();
        warningCodes.add(SharedApplicationPropertiesUtil.NO_PROPERTY_FOUND_EXIT_CODE); // exit code 10 is only a warning

        ExitCodeInterpreter exitCodeInterpreter = new ExitCodeInterpreter(
            warningCodes, IntegerSet.NON_ZERO);
        return appinfo(propertyName, guid, subcommand, propertyValue,
                connectionArguments, status, exitCodeInterpreter);

    }

    /**
     * Executes the appinfo rik command with the specified propertyName,
     * guid, subcommand, property value and default status.
     *
     * @param propertyName
     *            The property name for appinfo. Can not be null.
     * @param guid
     *            The guid for appinfo. Can not be null.
     * @param subcommand
     *            The appinfo subcommand. Can not be null.
     * @param propertyValue
     *            The property value for appinfo.
     * @param connectionArguments
     *            The connection arguments to the Ar server. Can not be null.
     * @return the first line of the command output
     * @throws CommandExecutionException
     */
    public static String appinfo(String propertyName, String guid,
            String subcommand, String propertyValue,
            ArServerConnectionArguments connectionArguments)
            throws CommandExecutionException {
            // The status defaults to "0", the same value defaultArguments uses.
            return appinfo(propertyName, guid, subcommand, propertyValue,
                connectionArguments, DEFAULT_PROPERTY_STATUS);
    }

    /*
     * This method will execute rik command appinfo and return the appInfo result which will have the process result in it.
     */
    public static AppInfoResult getAppInfoResult(String propertyName, String guid, ArServerConnectionArguments connectionArguments) {
        if (GlobalRuleEngineProperties.isRikJavaFlag()) {
        	AppInfoResult appInfoResult;
			try {
				appInfoResult = RIKUtilJava.getAppInfoResult(propertyName, guid, connectionArguments);
				// The return null runs whenever the Java path yields null, so the command-line
				// path is not tried in that case. Only an exception from the Java path leads to
				// the fallback below.
				if (appInfoResult != null)
					return appInfoResult;
				else
					Log.getInstance().logInfoMessage(appInfoResult, "Returning null value" ,"getAppInfoResult"); 
					return null;
			} catch (Exception e) {
				Log.getInstance().logThrowable(RIKUtilJava.class,"", null, e);
			}

        }
        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();

        arguments.setServerInfoParameter(GET);
        arguments.setSubCommand(APPINFO);
        arguments.setPropertyName(propertyName);
        arguments.setGuid(guid);
        arguments.setPropertyStatus(DEFAULT_PROPERTY_STATUS);

        // The single-argument constructor is used, so the command's default exit code handling
        // applies instead of the warning-on-10 rule.
        RikCommand rikCommand = new RikCommand(arguments);
            try {
                rikCommand.execute(executionContext);
            } catch (CommandExecutionException e) {
                if (e.getMessage().contains("could not be launched")) {
                    Log.getInstance().logThrowable(RikUtil.class, "", null, e);
                }
            }
            // The raw process result is paired with the first output line, so callers can check
            // the exit status as well as the value.
            return new AppInfoResult(rikCommand.getLatestProcessExecutionResult(), rikCommand.getFirstLineOfOutput());
    }

        /**
         * This is an immutable pair of a process result and the value read from the command.
         * Neither field changes after construction.
         */
        public static class AppInfoResult {
        private final ProcessExecutionResult processExecutionResult;
        private final String value;

        public AppInfoResult(ProcessExecutionResult processExecutionResult, String value) {
            this.processExecutionResult = processExecutionResult;
            this.value = value;
        }

        public ProcessExecutionResult getProcessExecutionResult() {
            return processExecutionResult;
        }
        public String getValue() {
            return value;
        }
    }

    /**
     * Executes a getsvrinfo and returns the value read from its result file.
     */
    public static String getsvrinfo(String serverInfoParameter,
            ArServerConnectionArguments connectionArguments)
            throws CommandExecutionException {
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            try {
                // The Java result is turned into a String with toString. A
                // CommandExecutionException falls back to the command-line path.
                return RIKUtilJava.getsvrinfoRIKJ(serverInfoParameter,
                        connectionArguments).toString();
            } catch (CommandExecutionException e) {
                if (e.getMessage().contains("could not be launched")) {
                    Log.getInstance().logThrowable(RIKUtilJava.class,"", null, e);
                }
            }

        }


        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();
        // Console output is turned off for this command because the value is read from the
        // getsvrinfo result file afterwards.
        arguments.setNoOutputToConsoleOptionUsed(true);
        arguments.setOutputToConsoleOptionUsed(false);
        arguments.setServerInfoParameter(serverInfoParameter);
        arguments.setSubCommand(GETSVRINFO);

        // StoreAllOutputPolicy keeps every output line of the run.
        RikCommand rikCommand = new RikCommand(arguments,
                ExitCodeInterpreter.STANDARD, "",
                new ProcessExecutor.StoreAllOutputPolicy());
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
            // A failed run leaves no result of its own, so an older result file is not read.
            throw e;
        }
        // The value comes from the result file, not from process output. An empty string means no
        // matching line or no file.
        return parseOutputFile();
    }

    /**
     * Executes a setsvrinfo.
     *
     * @param serverInfoParameter
     *            The server info param. No null.
     * @param serverInfoValue
     *            The server info value. Can be null.
     * @param connectionArguments
     *          The ArServerConnectionArguments for a setsvrinfo command
     * @return the result of the command execution
     *
     */
    public static ProcessExecutionResult setsvrinfo(
            String serverInfoParameter, String serverInfoValue,
            ArServerConnectionArguments connectionArguments) {
            // When the Java flag is set, the call goes straight to RIKUtilJava and nothing below
            // runs.
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return RIKUtilJava.setsvrinfoRIKJ(serverInfoParameter,
                serverInfoValue, connectionArguments);
        }

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();
        arguments.setServerInfoParameter(serverInfoParameter);
        // The value is passed on as given, even if it is null.
        arguments.setServerInfoValue(serverInfoValue);
        arguments.setSubCommand(SETSVRINFO);

        RikCommand rikCommand = new RikCommand(arguments,
                ExitCodeInterpreter.STANDARD, "", new ProcessExecutor.StoreAllOutputPolicy());
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        return rikCommand.getLatestProcessExecutionResult();
    }

    /**
     * Parse the output file for the rik command run.
     */
    private static String parseOutputFile() {
        String returnValue = "";
        try {
            // The path is built as <default rik log dir>/Logs/getsvrinfo.result using the platform
            // file separator.
            File file = new File(GlobalRuleEngineProperties
                    .getDefaultRikLogDir()
                    + SystemProperties.getFileSeparator()
                    + "Logs"
                    + SystemProperties.getFileSeparator()
                    + "getsvrinfo.result");
            if (file.exists()) {
                List<String> values = FileHelper.readLines(file, true);

                Matcher matcher;
                // The first line that matches wins, and later matches are ignored.
                for (String line : values) {
                    matcher = SERVER_INFO_SEARCH_PATTERN.matcher("");
                    matcher.reset(line);
                    if (matcher.find()) {
                        returnValue = matcher
                                .group(SERVER_INFO_RESULT_GROUP_INDEX);

                        break;
                    }
                }
            }
        } catch (Throwable t) {
            Log.getInstance().logThrowable(RikUtil.class,
                    "Failed to read output file", null, t);
        }

        return returnValue;
    }

    /**
     * Returns the default arguments for all type of rik commands.
     *
     * @return The arguments. Will never be null.
     */
    private static RikCommandLineArguments defaultArguments() {
        // A fresh object is built on every call, so each command can change its own copy without
        // affecting the others.
        RikCommandLineArguments arguments = new RikCommandLineArguments();

        arguments.setLogDir(GlobalRuleEngineProperties.getDefaultRikLogDir().getPath());
        arguments.setLogName(GlobalRuleEngineProperties.getDefaultRikLogFile());
        // Every command starts with status "0" unless the caller overrides it.
        arguments.setPropertyStatus(DEFAULT_PROPERTY_STATUS);
        // By default, output is kept off the console. Commands that need to read stdout switch
        // this back.
        arguments.setNoOutputToConsoleOptionUsed(true);
        arguments.setNoNewLogOptionUsed(true);
        arguments.setBypassOffOptionUsed(true);

        return arguments;
    }

    public static ProcessExecutionResult updategrp(String grpSchemaName,
            ArServerConnectionArguments connectionArguments) {
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return RIKUtilJava.updategrpRIKJ(grpSchemaName, connectionArguments);
        }

        RikCommandLineArguments arguments = defaultArguments();

        arguments.setSubCommand(UPDATEGRP);
        // The group schema name travels in the guid slot of the generic argument object.
        arguments.setGuid(grpSchemaName);

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommand rikCommand = new RikCommand(arguments,
                ExitCodeInterpreter.STANDARD, "");
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        return rikCommand.getLatestProcessExecutionResult();
    }

    public static ProcessExecutionResult grpcnflct(String grpID,
            String grpName, String grpType,
            ArServerConnectionArguments connectionArguments) {
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return RIKUtilJava.grpcnflctRIKJ(grpID, grpName, grpType,
                connectionArguments);
        }

        RikCommandLineArguments arguments = defaultArguments();

        arguments.setSubCommand(GRPCNFLCT);
        // The group values are mapped onto the generic slots this way: the ID goes to mode, the
        // name to guid, and the type to the server info parameter.
        arguments.setMode(grpID);
        arguments.setGuid(grpName);
        arguments.setServerInfoParameter(grpType);

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);
        RikCommand rikCommand = new RikCommand(arguments,
                ExitCodeInterpreter.STANDARD, "");
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        return rikCommand.getLatestProcessExecutionResult();
    }

    /**
     * Executes the getgroup rikcommand.
     *
     * @param connectionArguments
     *            The connection parameters to use
     * @return The group retrieved or null if the rik command failed.
     */
    public static String getgroup(ArServerConnectionArguments connectionArguments) {
            if (GlobalRuleEngineProperties.isRikJavaFlag()) {
            return (String) RIKUtilJava.getgroupRIKJ(connectionArguments);
        }

        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);

        RikCommandLineArguments arguments = defaultArguments();
        // Console output is switched on so that the form name line appears in the stored output
        // and can be scanned below.
        arguments.setNoOutputToConsoleOptionUsed(false);
        arguments.setOutputToConsoleOptionUsed(true);
        arguments.setSubCommand(GETGROUP);

        // StoreAllOutputPolicy keeps every line, so the pattern can match anywhere in the output.
        RikCommand rikCommand = new RikCommand(arguments,
                ExitCodeInterpreter.STANDARD, "",
                new ProcessExecutor.StoreAllOutputPolicy());

        try {
            rikCommand.execute(executionContext);

        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }

        String returnValue = null;
        Matcher matcher = GET_GROUP_SEARCH_PATTERN.matcher("");

        // The output is scanned even if execute failed. The first matching line gives the result,
        // and null means no line matched.
        for (String line : rikCommand.getOutput()) {
            matcher.reset(line);
            if (matcher.find()) {
                returnValue = matcher.group(GET_GROUP_RESULT_GROUP_INDEX);
                break;
            }
        }

        return returnValue;
    }

    public static ProcessExecutionResult delete (
    ArServerConnectionArguments connectionArguments, String uninstallXMLFile) {
    	// The arguments are built before the Java flag check because the generic Java path takes
    	// the same argument object.
    	RikCommandLineArguments arguments = defaultArguments();

        arguments.setSubCommand(DELETE);
    	// The uninstall XML file is passed as the file argument of the delete sub command.
    	arguments.setFile(uninstallXMLFile);
    	arguments.setOutputToConsoleOptionUsed(true);
    	arguments.setNoOutputToConsoleOptionUsed(false);

        if (GlobalRuleEngineProperties.isRikJavaFlag()) {
        	return RIKUtilJava.genericRIKJ(connectionArguments, arguments);
        }
        ExecutionContext executionContext = new ExecutionContext();
        executionContext.setConnectionArguments(connectionArguments);
        RikCommand rikCommand = new RikCommand(arguments);
        try {
            rikCommand.execute(executionContext);
        } catch (CommandExecutionException e) {
            if (e.getMessage().contains("could not be launched")) {
                Log.getInstance().logThrowable(RikUtil.class, "", null, e);
            }
        }
        return rikCommand.getLatestProcessExecutionResult();

    }
}
