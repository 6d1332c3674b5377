/*
 * Process-wide static settings shared by every rule-engine run: file locations, log settings, the
 * default environment string and flags such as continue-with-errors. Nothing is synchronized or
 * reset here, so values set during one run stay for the next within the same JVM. Only the rik and
 * driver files are enforced: their setters reject null and their getters throw
 * IllegalStateException until set, while the other getters return null or the initial value.
 */
package com.zaldetra.smbu.install.common.rule.engine;

import java.io.File;
import java.util.List;

public class GlobalRuleEngineProperties
{

	private static File defaultRikLogDir;
	private static String defaultRikLogFile;
	private static File rikFile;
	private static File driverFile;
	private static File cmdbDriverFile;
	private static File cmdbDiagFile;
	/**
	 * Separator-delimited string that ExecutionContext.getEnvironmentVariables parses when a
	 * context has no variables of its own.
	 */
	private static String defaultEnvironmentVariables;
	/**
	 * Starts false; CommandGroup reads it on each child failure and ConfigurationCommand sets it
	 * during execution, so a change affects every later group.
	 */
	private static boolean continueWithErrors;
	private static boolean javaImportFlag = false;
	private static List<String> logError;
	/**
	 * Starts as an empty string, unlike the other string settings, which start null.
	 */
	private static String arDBLogsHome_ = "";
	public static boolean LOG_ERROR_ENABLED = false;

	private static boolean isRikJavaFlag = false;

	public static boolean isRikJavaFlag()
	{
		return isRikJavaFlag;
	}

	public static void setRikJavaFlag(boolean isRikJavaFlag)
	{
		GlobalRuleEngineProperties.isRikJavaFlag = isRikJavaFlag;
	}

	private GlobalRuleEngineProperties()
	{
	}

	/**
	 * ExecutionContext.getDir depends on this, so setRikFile must be called before any command
	 * group resolves a default directory.
	 */
	public static File getRikFile()
	{
		if (rikFile == null)
		{
			throw new IllegalStateException();
		}
		return rikFile;
	}

	public static void setRikFile(File rikFile)
	{
		if (rikFile == null)
		{
			throw new IllegalArgumentException();
		}
		GlobalRuleEngineProperties.rikFile = rikFile;
	}

	public static File getDriverFile()
	{
		if (driverFile == null)
		{
			throw new IllegalStateException();
		}
		return driverFile;
	}

	public static void setDriverFile(File driverFile)
	{
		if (driverFile == null)
		{
			throw new IllegalArgumentException();
		}
		GlobalRuleEngineProperties.driverFile = driverFile;
	}

	public static File getCmdbDriverFile()
	{
		return cmdbDriverFile;
	}

	public static void setCmdbDriverFile(File cmdbDriverFile)
	{
		GlobalRuleEngineProperties.cmdbDriverFile = cmdbDriverFile;
	}

	public static File getCmdbDiagFile()
	{
		return cmdbDiagFile;
	}

	public static void setCmdbDiagFile(File cmdbDiagFile)
	{
		GlobalRuleEngineProperties.cmdbDiagFile = cmdbDiagFile;
	}

	public static File getDefaultRikLogDir()
	{
		return defaultRikLogDir;
	}

	public static void setDefaultRikLogDir(File defaultRikLogDir)
	{
		GlobalRuleEngineProperties.defaultRikLogDir = defaultRikLogDir;
	}

	public static String getDefaultRikLogFile()
	{
		return defaultRikLogFile;
	}

	public static void setDefaultRikLogFile(String defaultRikLogFile)
	{
		GlobalRuleEngineProperties.defaultRikLogFile = defaultRikLogFile;
	}

	public static void setDefaultEnvironmentVariables(String environmentVariables)
	{
		defaultEnvironmentVariables = environmentVariables;
	}

	public static String getDefaultEnvironmentVariables()
	{
		return defaultEnvironmentVariables;
	}

	public static boolean shouldContinueWithErrors()
	{
		return continueWithErrors;
	}

	public static void setContinueWithErrors(boolean continueWithErrors)
	{
		GlobalRuleEngineProperties.continueWithErrors = continueWithErrors;
	}

	public static void setJavaImportFlag(boolean flag)
	{
		javaImportFlag = flag;
	}

	public static boolean getJavaImportFlag()
	{
		return javaImportFlag;
	}

	public static void setLogErrorAndWarning(List<String> list)
	{
		logError = list;
	}

	public static List<String> getLogErrorAndWarning()
	{
		return logError;
	}
	public static void setARDBLogsFolder(String arDBLogsHome)
	{
		arDBLogsHome_ = arDBLogsHome;
	}

	public static String getARDBLogsFolder()
	{
		return arDBLogsHome_;
	}
}
