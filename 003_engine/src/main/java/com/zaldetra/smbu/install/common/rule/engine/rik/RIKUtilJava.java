/*
 * Runs server commands through the imported RIK command library for the install rule engine, and
 * turns their outcome into results that callers use. Each public method follows the same path: it
 * builds a GenerateParameterMap from the connection arguments, sets any command-specific fields on
 * its arguments, and turns it into a ParameterMap. It then asks RIKCommandFactory for a command,
 * logs the map, executes the command, and reads back the return code or return value. Methods
 * returning ProcessExecutionResult report COMPLETED with the command's return code whether or not
 * execution threw; methods returning Object hand back the command's raw return value. Only
 * genericRIKJ picks the command type from its input, adds timeout parameters and gathers reported
 * exceptions into an error list.
 */
package com.zaldetra.smbu.install.common.rule.engine.rik;

import com.zaldetra.arsys.rik.Parameter;
import com.zaldetra.arsys.rik.ParameterMap;
import com.zaldetra.arsys.rik.RIKCommandType;
import com.zaldetra.arsys.rik.RIKDriver;
import com.zaldetra.arsys.rik.RIKException;
import com.zaldetra.arsys.rik.command.IRIKCommand;
import com.zaldetra.arsys.rik.command.RIKCommandFactory;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.math.set.IntegerSet;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExitCodeInterpreter;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.conditions.SharedApplicationPropertiesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Every member is static, and each call builds its own parameter map and command, so calls share
 * nothing but the constants and the logger.
 */
public class RIKUtilJava {
    /**
     * Sent as the server info parameter by both appinfo and getAppInfoResult.
     */
    private static final String GET = "get";

    /**
     * Status used when the caller gives none, by the three-argument appinfo and by
     * getAppInfoResult.
     */
    public static final String DEFAULT_PROPERTY_STATUS = "0"; //$NON-NLS-1$

    /**
     * The logger is obtained under RIKDriver's name, so the debug lines written here appear under
     * that category, not under this class.
     */
    private static Logger logger = Logger.getLogger(RIKDriver.class);

    /**
     * This method is used for executing ping via rik java api
     * 
     * @param connectionArguments
     * @return
     */
    public static ProcessExecutionResult pingRIKJ(ArServerConnectionArguments connectionArguments) {
        logger.debug("Started Processing of the PING command...");
        // Ping sets no extra fields, so the map holds only what the connection arguments supply.
        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // The builder is passed to its own getParameterMap; every method here calls it this way
        // after all setters have run.
        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;
        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.PING);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            // A RIKException thrown here skips the success log and goes to the catch block, which
            // still reads the command's return code.
            command.execute(parameterMap);
        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            // Even on failure the result type is COMPLETED, so a caller can tell failure only from
            // the return code; the code is narrowed to int by the cast.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode());
        }
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // Same result shape as the failure path; only the log lines differ between the two
        // outcomes.
        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());
    }

    /**
     * This method is used for executing veradmin via rik java api
     * 
     * @param connectionArguments
     * @return
     */
    public static ProcessExecutionResult veradminRIKJ(ArServerConnectionArguments connectionArguments) {
        logger.debug("Started Processing of the VERADMIN command...");
        // Like ping, veradmin sends only the connection-derived parameters.
        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;
        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.VERADMIN);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "[RIK COMMAND] Executing RIKJ command = " + command.getCommandType() + //$NON-NLS-1$ 
                    " " + parameterMap.toString(), null); //$NON-NLS-1$
            command.execute(parameterMap);
        } catch (RIKException e) {
            // Unlike the other catch blocks, this one logs the command type and parameter map
            // instead of the exception message.
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "[RIKERROR]    Error from RIKJ command " + command.getCommandType() + " "
                            + parameterMap.toString(), null); //$NON-NLS-1$ //$NON-NLS-2$
            // Failure and success both yield COMPLETED with the command's return code.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode());
        }
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());
    }

    /**
     * This method is used for executing appinfo via rik java api
     * 
     * @param propertyName
     * @param guid
     * @param connectionArguments
     * @param status
     * @return
     * @throws CommandExecutionException
     */
    public static Object appinfoRIKJ(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments, String status)
            throws CommandExecutionException {

        // The exit code for "no property found" is put in a warning set, so that code is classed
        // apart from the other non-zero codes.
        IntegerSet warningCodes = new IntegerSet();

        warningCodes.add(SharedApplicationPropertiesUtil.NO_PROPERTY_FOUND_EXIT_CODE);

        // The interpreter pairs that warning set with IntegerSet.NON_ZERO and is handed on to
        // appinfo with the other arguments.
        ExitCodeInterpreter exitCodeInterpreter = new ExitCodeInterpreter(warningCodes,
                IntegerSet.NON_ZERO);
        return appinfo(propertyName, guid, connectionArguments, status, exitCodeInterpreter);

    }

    public static Object appinfo(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments, String status,
            ExitCodeInterpreter exitCodeInterpreter) {
        logger.debug("Started Processing of the appinfo get command...");
        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // The appinfo request uses the "get" server info parameter together with the property
        // name, guid and status set below.
        generatedParameterMap.arguments.setServerInfoParameter(GET);
        generatedParameterMap.arguments.setPropertyName(propertyName);
        generatedParameterMap.arguments.setGuid(guid);
        // All four fields are set before getParameterMap is called so that their values are in
        // place when the map is built.
        generatedParameterMap.arguments.setPropertyStatus(status);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.APPINFO);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            // On success the result is read with getCommandReturnValue, not getReturnCode, because
            // callers of this method want the value itself.
            command.execute(parameterMap);

        } catch (RIKException e) {

            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 

            // On failure the method returns the command's return value instead of throwing, so the
            // error shows only in the log and in whatever that value holds.
            return command.getCommandReturnValue();
        }
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // The raw return value is passed back as Object; its type depends on the APPINFO command.
        return command.getCommandReturnValue();

    }

    /**
     * This method is used for executing appinfo via rik java api
     * 
     * @param propertyName
     * @param guid
     * @param connectionArguments
     * @return
     * @throws CommandExecutionException
     */
    public static Object appinfo(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments) throws CommandExecutionException {
        // Goes through appinfoRIKJ with status "0", so the warning-code setup there also applies
        // to this overload.
        return appinfoRIKJ(propertyName, guid, connectionArguments, DEFAULT_PROPERTY_STATUS);
    }

    /**
     * This method is used for executing getsvrinfo via rik java api
     * 
     * @param serverInfoParameter
     * @param connectionArguments
     * @return
     * @throws CommandExecutionException
     */
    public static Object getsvrinfoRIKJ(String serverInfoParameter,
            ArServerConnectionArguments connectionArguments) throws CommandExecutionException {
        logger.debug("Started Processing of the getsvrinfo command...");
        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // Only the server info parameter is added; which setting is read depends entirely on the
        // caller's value.
        generatedParameterMap.arguments.setServerInfoParameter(serverInfoParameter);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.GET_SERVER_INFO);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            // Any RIKException leads to the catch block, which returns the command's return value
            // just as the success path does.
            command.execute(parameterMap);

        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 

            return command.getCommandReturnValue();
        }
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // The caller receives the raw return value of the GET_SERVER_INFO command.
        return command.getCommandReturnValue();

    }

    /**
     * This method is used for executing setsvrinfo via rik java api
     * 
     * @param serverInfoValue
     * @param serverInfoParameter
     * @param connectionArguments
     * @return
     */
    public static ProcessExecutionResult setsvrinfoRIKJ(String serverInfoParameter,
            String serverInfoValue, ArServerConnectionArguments connectionArguments) {

        logger.debug("Started Processing of the SETSVRINFO command...");

        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // Both the setting to change and its new value are placed into the map.
        generatedParameterMap.arguments.setServerInfoParameter(serverInfoParameter);
        generatedParameterMap.arguments.setServerInfoValue(serverInfoValue);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.SET_SERVER_INFO);

            // Option 'o' holds the numeric setting id, read back from the built map to decide
            // whether the value must be hidden.
            int keyID = parameterMap.getParameterIntValue('o');
            // Masking happens before the log line below, so the logged text is built after the
            // value's display form has been replaced.
            if (isPasswordKey(keyID)) {
                Parameter parameter = parameterMap.getParameter('v');
                // Only the display value of option 'v' is replaced; for example, a value under
                // setting id 10 is logged as six asterisks.
                parameter.setDisplayValue("******"); //$NON-NLS-1$

            }

            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            command.execute(parameterMap);

        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            // As with the other ProcessExecutionResult methods, a thrown exception still gives
            // COMPLETED, with the return code read from the command.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode());
        }

        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), null); //$NON-NLS-1$

        // Success and failure both return COMPLETED with the return code narrowed to int.
        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());

    }

    /**
     * Checks whether key is a password key or not
     * 
     * @param parameterIntValue
     * @return
     */
    public static boolean isPasswordKey(int parameterIntValue) {
        // Parameter ID's for password key are 10 151 152 153 154 161 163 164 165 318.
        if (parameterIntValue == 10 || parameterIntValue == 151 || parameterIntValue == 152
                || parameterIntValue == 153 || parameterIntValue == 154 || parameterIntValue == 161
                || parameterIntValue == 163 || parameterIntValue == 164 || parameterIntValue == 165
                || parameterIntValue == 318) {

            // Example: an 'o' value of 151 matches and returns true, so setsvrinfoRIKJ masks the
            // value; 150 matches none and falls through to false.
            return true;
        }

        // Every id outside the ten listed above is treated as a plain setting whose value may be
        // logged as is.
        return false;
    }

    /**
     * This method is used for executing getgroup via rik java api
     * 
     * @param connectionArguments
     * @return
     */
    public static Object getgroupRIKJ(ArServerConnectionArguments connectionArguments) {

        logger.debug("Started Processing of the GETGROUP command...");

        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // The no-output option is cleared and the output-to-console option is set before the map
        // is built, so GET_GROUP runs with console output turned on.
        generatedParameterMap.arguments.setNoOutputToConsoleOptionUsed(false);
        generatedParameterMap.arguments.setOutputToConsoleOptionUsed(true);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.GET_GROUP);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            // On a RIKException the catch block returns the command's return value, the same as
            // the success path.
            command.execute(parameterMap);

        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            return command.getCommandReturnValue();
        }
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // The caller receives the raw GET_GROUP return value as Object.
        return command.getCommandReturnValue();

    }

    /**
     * This method is used for executing upgradegroup via rik java api
     * 
     * @param grpSchemaName
     * @param connectionArguments
     * @return
     */
    public static ProcessExecutionResult updategrpRIKJ(String grpSchemaName,
            ArServerConnectionArguments connectionArguments) {

        logger.debug("Started Processing of the UPGRADEGROUP command...");

        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // The group schema name is carried in the guid field of the arguments.
        generatedParameterMap.arguments.setGuid(grpSchemaName);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            // The command type is UPDATE_GROUP, while the debug line above names it UPGRADEGROUP.
            command = RIKCommandFactory.createCommand(RIKCommandType.UPDATE_GROUP);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            command.execute(parameterMap);

        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            // Failure still returns COMPLETED, with the return code read from the command.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode());
        }

        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());

    }

    /**
     * This method is used for executing groupconflict via rik java api
     * 
     * @param grpID
     * @param grpName
     * @param grpType
     * @param connectionArguments
     * @return
     */
    public static ProcessExecutionResult grpcnflctRIKJ(String grpID, String grpName, String grpType,
            ArServerConnectionArguments connectionArguments) {

        logger.debug("Started Processing of the GROUPCONFLICT command...");

        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);
        // The three group values are carried in other fields: grpType as the server info
        // parameter, grpName as the guid and grpID as the mode.
        generatedParameterMap.arguments.setServerInfoParameter(grpType);
        generatedParameterMap.arguments.setGuid(grpName);
        generatedParameterMap.arguments.setMode(grpID);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.GROUP_CONFLICT);

            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            command.execute(parameterMap);

        } catch (RIKException e) {
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            // Same failure handling as the other ProcessExecutionResult methods: COMPLETED with
            // the command's return code.
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode());
        }

        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        return new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());

    }

    /**
     * This method is used for executing the rik java API(generic)
     * 
     * @param connectionArguments
     * @param arguments
     * @return
     */
    public static ProcessExecutionResult genericRIKJ(ArServerConnectionArguments connectionArguments,
            RikCommandLineArguments arguments) {

        // Collects one header line plus one line per reported exception; it is attached to the
        // result only when non-empty.
        List<String> errorList = new ArrayList<String>();

        logger.debug("Started Processing of the generic RIK command...");

        // This constructor also takes the caller's command-line arguments, so the map reflects the
        // sub command, mode and other options given there.
        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments, arguments);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        // defnimp overwr is to be replaced with defnimp overwrite

        if (arguments.getSubCommand() != null && arguments.getSubCommand().equals("defnimp")
                && arguments.getMode() != null && arguments.getMode().equals("overwr")) {

            // Example: sub command "defnimp" with mode "overwr" turns the 'm' option's value into
            // "overwrite" before execution; any other pair leaves 'm' as built.
            Parameter parameter = parameterMap.getParameter('m');

            parameter.setValue("overwrite"); //$NON-NLS-1$
        }
        // Wait for Segment Status Timeout (seconds)
        Parameter segmentStatusTimeout = new Parameter('N', Parameter.ParameterType.INTEGER, Integer.valueOf(7200));

        // 7200 seconds is two hours; the option is added to every generic command, whatever its
        // sub command.
        parameterMap.addParameter(segmentStatusTimeout);

        // Wait for Large Content Timeout (seconds)
        Parameter largeContentTimeout = new Parameter('G', Parameter.ParameterType.INTEGER, Integer.valueOf(14400));

        // 14400 seconds is four hours, twice the segment status timeout.
        parameterMap.addParameter(largeContentTimeout);

        // Wait for Table Cache Events Timeout (seconds)
        Parameter tableCacheEventsTimeout = new Parameter('X', Parameter.ParameterType.INTEGER, Integer.valueOf(21600));

        // 21600 seconds is six hours, the longest of the three timeouts.
        parameterMap.addParameter(tableCacheEventsTimeout);

        try {
            // The command type is looked up from the sub command name, so the same method can run
            // any command type that getCmdType recognises.
            command = RIKCommandFactory.createCommand(RIKCommandType.getCmdType(arguments.getSubCommand()));
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            command.execute(parameterMap);

        } catch (RIKException e) {
            // The exception is only logged; reading the return value and building the result go on
            // in the finally block and below.
            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
        } finally {
            // The finally block runs after both success and a RIKException, so errors the command
            // reported are gathered either way.
            if (command != null && command.getCommandReturnValue() != null) {
                // status objects - get error informations.
                Object returnValue = command.getCommandReturnValue();
                // A list return value is read as a list of RIKException; any other type of return
                // value adds nothing to the error list.
                if (returnValue instanceof List<?>) {
                    @SuppressWarnings("unchecked")
                    List<RIKException> exceptionList = (List<RIKException>) returnValue;

                    Log.getInstance().logInfoMessage(RIKUtilJava.class,
                            "[RIK COMMAND] Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                            parameterMap.toString(), null);
                    // The header line naming the command and its parameters is added once, only
                    // when the list has at least one entry.
                    if (exceptionList.size() > 0) {
                        errorList.add(" [RIKCOMMAND] " + command.getCommandType() + " " //$NON-NLS-1$ //$NON-NLS-2$
                                + parameterMap.toString());
                    }
                    // Example: a list [e1, null, e2] yields three entries in errorList: the
                    // header, then one line each for e1 and e2; the null entry is skipped.
                    for (int i = 0; i < exceptionList.size(); i++) {
                        if (exceptionList.get(i) != null) {
                            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                                    "[RIKERROR]  Exception from RIKJ command", exceptionList.get(i).getMessage()); //$NON-NLS-1$

                            errorList.add(" [RIKERROR]  Exception from RIKJ command " //$NON-NLS-1$
                                    + exceptionList.get(i).getMessage());
                        }
                    }
                }

            }

        }
        // No command could be created for the sub command, so none ran.
        if (command == null) {
            return new ProcessExecutionResult(ProcessExecutionResult.ResultType.UNABLE_TO_LAUNCH, Integer.MIN_VALUE);
        }

        // This success-style log line is written even when execution threw, since the exception
        // was already handled above.
        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // Once a command ran, the result type is COMPLETED; success or failure is carried only by
        // the return code and by the error list.
        ProcessExecutionResult result = new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                (int) command.getReturnCode());

        // When nothing was reported, the error list is not attached, so only the return code
        // describes the outcome.
        if (errorList.size() > 0) {
            result.setErrorList(errorList);
        }

        return result;

    }

    /**
     * This method is used for executing appinfo via rik java api
     * 
     * @param propertyName
     * @param guid
     * @return
     */
    public static RikUtil.AppInfoResult getAppInfoResult(String propertyName, String guid,
            ArServerConnectionArguments connectionArguments) {
        // Sends the same APPINFO request as appinfo, with status "0", but wraps the outcome in an
        // AppInfoResult.
        logger.debug("Started Processing of the generic RIK command...");

        GenerateParameterMap generatedParameterMap = new GenerateParameterMap(connectionArguments);

        generatedParameterMap.arguments.setServerInfoParameter(GET);
        generatedParameterMap.arguments.setPropertyName(propertyName);
        generatedParameterMap.arguments.setGuid(guid);
        // The status is fixed at DEFAULT_PROPERTY_STATUS; callers of this method cannot choose
        // another.
        generatedParameterMap.arguments.setPropertyStatus(DEFAULT_PROPERTY_STATUS);

        ParameterMap parameterMap = generatedParameterMap.getParameterMap(generatedParameterMap);
        IRIKCommand command = null;

        try {
            command = RIKCommandFactory.createCommand(RIKCommandType.APPINFO);
            Log.getInstance().logInfoMessage(RIKUtilJava.class,
                    "Executing RIKJ command = " + command.getCommandType() + " " + //$NON-NLS-1$
                    parameterMap.toString(), null);
            command.execute(parameterMap);

        } catch (RIKException e) {

            Log.getInstance().logThrowable(RIKUtilJava.class, "Error from RIKJ command ", e.getMessage(), e); 
            // On a RIKException the caller gets null instead of an AppInfoResult, so callers must
            // handle null separately from a failing return code.
            return null;
        }

        Log.getInstance().logInfoMessage(RIKUtilJava.class,
                "Execution of RIKJ command " + command.getCommandType() + //$NON-NLS-1$
                        " resulted in Return code " + command.getReturnCode(), //$NON-NLS-1$
                null);

        // The raw return value decides whether the AppInfoResult carries a text value.
        Object result = command.getCommandReturnValue();

        if (result == null) {

            // When the command gave no value, the AppInfoResult holds the COMPLETED result and a
            // null value.
            return new RikUtil.AppInfoResult(new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode()), null);

        } else {
            // Otherwise the value is turned into text with toString and stored next to the
            // COMPLETED result and its return code.
            return new RikUtil.AppInfoResult(new ProcessExecutionResult(ProcessExecutionResult.ResultType.COMPLETED,
                    (int) command.getReturnCode()), result.toString());
        }

    }

}
