package com.zaldetra.smbu.install.common.rule.engine.rik;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.CommandArray;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.GlobalRuleEngineProperties;

/**
 * The command line arguments for rik.
 * 
 */
public final class RikCommandLineArguments
{
    /**
     * Names the arguments rik accepts. Two pairs of constants share a flag, file_name with guid
     * and mode with property_value; the setters of the outer class keep each pair exclusive.
     */
    public enum RikCommandLineOption
    {

        bypass_off, bypass_on, component_mask, file_name, guid, log_dir, log_name, mode, no_new_log,
        no_output_to_console, output_to_console, password, property_value, property_name, property_status,
        server_info_parameter, server_info_value, server_name, server_port, subcommand, user

        ;

        public String getMnemonic()
        {

            switch (this)
            {

            // special case
                case subcommand:
                    // The sub command is written as a bare word directly after the executable, so
                    // it has no flag of its own.
                    return ""; //$NON-NLS-1$

                // server information
                case server_name:
                    return "-x"; //$NON-NLS-1$
                case server_port:
                    return "-t"; //$NON-NLS-1$
                case user:
                    return "-u"; //$NON-NLS-1$
                case password:
                    return "-p"; //$NON-NLS-1$

                // log specifics
                case log_dir:
                    return "-l"; //$NON-NLS-1$
                case log_name:
                    return "-n"; //$NON-NLS-1$

                    // operation flags
                case guid:
                    // file_name shares "-f" with guid. setFile and setGuid refuse to hold both as
                    // non-null, so getCommandArray produces at most one "-f" pair.
                    return "-f"; //$NON-NLS-1$
                case file_name:
                    return "-f"; //$NON-NLS-1$
                case mode:
                    // mode shares "-m" with property_value. setMode and setPropertyValue refuse to
                    // hold both as non-null.
                    return "-m"; //$NON-NLS-1$
                case property_value:
                    return "-m"; //$NON-NLS-1$

                    // property and component flags
                case component_mask:
                    return "-k"; //$NON-NLS-1$
                case property_name:
                    return "-i"; //$NON-NLS-1$
                case property_status:
                    return "-s"; //$NON-NLS-1$

                    // server information
                case server_info_parameter:
                    return "-o"; //$NON-NLS-1$
                case server_info_value:
                    return "-v"; //$NON-NLS-1$

                    // console output
                case output_to_console:
                    return "-c"; //$NON-NLS-1$
                case no_output_to_console:
                    return "-C"; //$NON-NLS-1$

                    // general options
                case no_new_log:
                    return "-L"; //$NON-NLS-1$
                case bypass_off:
                    return "-B"; //$NON-NLS-1$
                case bypass_on:
                    return "-b"; //$NON-NLS-1$

            }
            // Every constant has a case above, so this is reached only if a constant is added to
            // the enum without a matching case.
            throw new RuntimeException();
        }
    }

    /**
     * Null means unset for every string field. Setters store values as given, and most getters
     * report empty values as null.
     */
    private String subCommand;
    private String logDir;
    private String logName;
    private String file;
    private String guid;
    private String mode;
    private String componentMask;
    private String propertyName;
    private String propertyValue;
    private String propertyStatus;
    private String serverInfoParameter;
    private String serverInfoValue;
    /**
     * The switches start false, so a new object emits no switches until a setter is called.
     */
    private boolean isNoNewLogOptionUsed;
    private boolean isOutputToConsoleOptionUsed;
    private boolean isNoOutputToConsoleOptionUsed;
    private boolean isBypassOnOptionUsed;
    private boolean isBypassOffOptionUsed;

    /**
     * Determines whether the argument denoted by <code>option</code> is set in this object.
     * 
     * @param option the option
     * @return <code>true</code> if the argument is set,<br>
     *         <code>false</code> otherwise
     */
    public boolean isArgumentSet(final RikCommandLineOption option)
    {
        switch (option)
        {
            case subcommand:
                // Goes through the getter, so an empty sub command reports as not set.
                return (getSubCommand() != null? true : false);
            case server_name:
            // This object holds no host, port, user or password. getCommandArray reads them from
            // the ExecutionContext, so these options always report as unset here.
            case server_port:
            case user:
            case password:
                return false;
            case log_dir:
                return (getLogDir() != null? true : false);
            case log_name:
                return (getLogName() != null? true : false);
            case guid:
                return (getGuid() != null? true : false);
            case file_name:
                return (getFile() != null? true : false);
            case property_value:
                return (getPropertyValue() != null? true : false);
            case mode:
                return (getMode() != null? true : false);
            case component_mask:
                return (getComponentMask() != null? true : false);
            case property_name:
                return (getPropertyName() != null? true : false);
            case property_status:
                return (getPropertyStatus() != null? true : false);
            case server_info_parameter:
                return (getServerInfoParameter() != null? true : false);
            case server_info_value:
                return (getServerInfoValue() != null? true : false);
            case output_to_console:
                return (isOutputToConsoleOptionUsed());
            case no_output_to_console:
                return (isNoOutputToConsoleOptionUsed());
            case no_new_log:
                return (isNoNewLogOptionUsed());
            case bypass_off:
                return (isBypassOffOptionUsed());
            case bypass_on:
                return (isBypassOnOptionUsed());

        }
        // Reached only if a constant is added to the enum without a matching case above.
        throw new RuntimeException();
    }

    /**
     * Returns a command suitable for launching rik. The command involves rik server
     * information of an ExecutionContext object.
     * 
     * @param executionContext the ExecutionContext object
     * @return the command
     */
    public synchronized CommandArray getCommandArray(ExecutionContext executionContext)
    {

        // Without a sub command no rik command can be built, so this fails before anything is
        // appended. The getters called below are synchronized on this same object. Because this
        // method already holds the lock, the whole command reflects one consistent state, even if
        // setters are called from other threads.
        if (subCommand == null)
        {
            throw new IllegalStateException();
        }

        // Argument order is the rik executable, then the sub command, then the connection pairs,
        // then the optional value pairs, and finally the bare switches.
        CommandArray commandArray = new CommandArray(GlobalRuleEngineProperties.getRikFile());
        commandArray.append(subCommand);

        // server information
        commandArray.append(RikCommandLineOption.server_name.getMnemonic());
        commandArray.append(executionContext.getConnectionArguments().getHost());

        commandArray.append(RikCommandLineOption.server_port.getMnemonic());
        commandArray.append(executionContext.getConnectionArguments().getPort());

        commandArray.append(RikCommandLineOption.user.getMnemonic());
        commandArray.append(executionContext.getConnectionArguments().getUser());

        // When no password is set, the whole "-p" pair is left out rather than passed with an
        // empty value.
        if (!ParsingHelper.isNullOrEmpty(executionContext.getConnectionArguments().getPassword(), true))
        {
            commandArray.append(RikCommandLineOption.password.getMnemonic());
            commandArray.appendPassword(executionContext.getConnectionArguments().getPassword());
        }

        // log details
        if (getLogDir() != null)
        {
            // getLogDir and most other getters report an empty string as null, so an empty setting
            // emits neither the flag nor a value.
            commandArray.append(RikCommandLineOption.log_dir.getMnemonic());
            commandArray.append(getLogDir());
        }

        if (getLogName() != null)
        {
            commandArray.append(RikCommandLineOption.log_name.getMnemonic());
            commandArray.append(getLogName());
        }

        // operation flags
        if (getFile() != null)
        {
            // getFile returns the stored value unchanged, so an empty file name still emits "-f"
            // followed by an empty argument.
            commandArray.append(RikCommandLineOption.file_name.getMnemonic());
            commandArray.append(getFile());
        }

        if (getGuid() != null)
        {
            commandArray.append(RikCommandLineOption.guid.getMnemonic());
            commandArray.append(getGuid());
        }

        if (getMode() != null)
        {
            commandArray.append(RikCommandLineOption.mode.getMnemonic());
            commandArray.append(getMode());
        }

        if (getPropertyValue() != null)
        {
            commandArray.append(RikCommandLineOption.property_value.getMnemonic());
            commandArray.append(getPropertyValue());
        }

        // property and component information
        if (getComponentMask() != null)
        {
            // getComponentMask returns the stored value unchanged, so an empty mask still emits
            // "-k" followed by an empty argument.
            commandArray.append(RikCommandLineOption.component_mask.getMnemonic());
            commandArray.append(getComponentMask());
        }

        if (getPropertyName() != null)
        {
            commandArray.append(RikCommandLineOption.property_name.getMnemonic());
            commandArray.append(getPropertyName());
        }

        if (getPropertyStatus() != null)
        {
            commandArray.append(RikCommandLineOption.property_status.getMnemonic());
            commandArray.append(getPropertyStatus());
        }

        // server information
        if (getServerInfoParameter() != null)
        {
            commandArray.append(RikCommandLineOption.server_info_parameter.getMnemonic());
            commandArray.append(getServerInfoParameter());

            // The "-v" pair is emitted only inside the parameter branch. A server info value set
            // without a server info parameter never reaches the command line.
            if (getServerInfoValue() != null)
            {
                commandArray.append(RikCommandLineOption.server_info_value.getMnemonic());
                // Only under the setsvrinfo sub command are the values of parameters 151, 153 and
                // 154 appended through appendPassword, the same call used for the connection
                // password. Any other parameter, or these parameters under another sub command,
                // get their value appended with plain append.
                if (subCommand.equals("setsvrinfo") && // //$NON-NLS-1$
                        (getServerInfoParameter().equals("151") || // //$NON-NLS-1$
                                getServerInfoParameter().equals("153") || // //$NON-NLS-1$
                        getServerInfoParameter().equals("154"))) // //$NON-NLS-1$
                {
                    commandArray.appendPassword(getServerInfoValue());
                }
                else
                {
                    commandArray.append(getServerInfoValue());
                }
            }
        }

        // The two bypass switches are independent booleans, and so are the two console switches.
        // Nothing stops both of a pair from being set. In that case both are emitted, in the order
        // "-b", "-B", "-L", "-C", "-c".
        if (isBypassOnOptionUsed)
        {
            commandArray.append(RikCommandLineOption.bypass_on.getMnemonic());
        }

        if (isBypassOffOptionUsed)
        {
            commandArray.append(RikCommandLineOption.bypass_off.getMnemonic());
        }

        if (isNoNewLogOptionUsed)
        {
            commandArray.append(RikCommandLineOption.no_new_log.getMnemonic());
        }

        if (isNoOutputToConsoleOptionUsed)
        {
            commandArray.append(RikCommandLineOption.no_output_to_console.getMnemonic());
        }

        if (isOutputToConsoleOptionUsed)
        {
            commandArray.append(RikCommandLineOption.output_to_console.getMnemonic());
        }

        return commandArray;
    }

    /**
     * Gets the component mask.
     * 
     * @return The component mask or <code>null</code> if unset.
     * @see #setComponentMask(String)
     */
    public synchronized String getComponentMask()
    {
        // Unlike most getters here, the stored value is returned as is, so an empty mask counts as
        // set in isArgumentSet and in getCommandArray.
        return this.componentMask;
    }

    /**
     * Sets the component mask. <br>
     * 
     * @param componentMask the component mask or <code>null</code> to unset.
     * @see #getComponentMask()
     */
    public synchronized void setComponentMask(final String componentMask)
    {
        this.componentMask = componentMask;
    }

    /**
     * Gets the file path. <br>
     * 
     * @return The file path or <code>null</code> if unset.
     * @see #setFile(String)
     */
    public synchronized String getFile()
    {
        // Returned as stored, so an empty file name counts as set.
        return this.file;
    }

    /**
     * Sets the file. <br>
     * 
     * Note: <code>file</code> and <code>guid</code> are never both set.
     * 
     * @param file the file or <code>null</code> to unset.
     * @throws IllegalArgumentException if <code>file</code> is given while a GUID is set.
     * @see #getFile()
     * @see #setGuid(String)
     */
    public synchronized void setFile(final String file)
    {
        // The check only blocks giving a value. Passing null always succeeds, so switching from a
        // GUID to a file requires setGuid(null) first. The raw field is tested here, so a GUID
        // stored as an empty string still blocks setFile, even though getGuid() reports it as
        // null.
        if ((file != null) && (this.guid != null))
        {
            throw new IllegalArgumentException();
        }
        this.file = file;
    }

    /**
     * Gets the log file name. <br>
     * 
     * @return The log file name or <code>null</code> if unset.
     * @see #setLogName(String)
     */
    public synchronized String getLogName()
    {
        // The value is stored as given but reported as null when ParsingHelper considers it empty.
        // Callers therefore cannot tell an empty name from an unset one.
        return (ParsingHelper.isNullOrEmpty(this.logName, true)? null : this.logName);
    }

    /**
     * Sets the log file name. <br>
     * 
     * @param logName the log file name or <code>null</code> to unset.
     * @see #getLogName()
     */
    public synchronized void setLogName(final String logName)
    {
        this.logName = logName;
    }

    /**
     * Gets the log directory. <br>
     * 
     * @return The log directory or <code>null</code> if unset.
     * @see #setLogDir(String)
     */
    public synchronized String getLogDir()
    {
        return (ParsingHelper.isNullOrEmpty(this.logDir, true)? null : this.logDir);
    }

    /**
     * Sets the log directory. <br>
     * 
     * @param logDir the log directory or <code>null</code> to unset.
     * @see #getLogDir()
     */
    public synchronized void setLogDir(final String logDir)
    {
        this.logDir = logDir;
    }

    /**
     * Gets the mode. <br>
     * 
     * @return The mode or <code>null</code> if unset.
     * @see #setMode(String)
     */
    public synchronized String getMode()
    {
        return (ParsingHelper.isNullOrEmpty(this.mode, true)? null : this.mode);
    }

    /**
     * Sets the mode. <br>
     * 
     * Note: <code>mode</code> and <code>propertyValue</code> are never both set.
     * 
     * @param mode the mode or <code>null</code> to unset.
     * @throws IllegalArgumentException if <code>mode</code> is given while a property value is set.
     * @see #getMode()
     * @see #setPropertyValue(String)
     */
    public synchronized void setMode(final String mode)
    {
        // Passing null always succeeds, so switching from a property value to a mode requires
        // setPropertyValue(null) first. The raw field is tested, so an empty mode already stored
        // still blocks setPropertyValue.
        if ((mode != null) && (this.propertyValue != null))
        {
            throw new IllegalArgumentException();
        }
        this.mode = mode;
    }

    /**
     * Gets the propertyValue. <br>
     * 
     * @return The propertyValue or <code>null</code> if unset.
     * @see #setPropertyValue(String)
     */
    public synchronized String getPropertyValue()
    {
        // Returned as stored, so an empty property value counts as set in isArgumentSet.
        return this.propertyValue;
    }

    /**
     * Sets the propertyValue. <br>
     * 
     * Note: <code>mode</code> and <code>propertyValue</code> are never both set.
     * 
     * @param propertyValue the propertyValue or <code>null</code> to unset.
     * @throws IllegalArgumentException if <code>propertyValue</code> is given while a mode is set.
     * @see #getPropertyValue()
     * @see #setMode(String)
     */
    public synchronized void setPropertyValue(final String propertyValue)
    {
        // Mirror of setMode: passing null always succeeds, and any non-null stored mode, including
        // an empty one, blocks a new property value.
        if ((this.mode != null) && (propertyValue != null))
        {
            throw new IllegalArgumentException();
        }
        this.propertyValue = propertyValue;
    }

    /**
     * Gets the property name. <br>
     * 
     * @return The property name or <code>null</code> if unset.
     * @see #setPropertyName(String)
     */
    public synchronized String getPropertyName()
    {
        return (ParsingHelper.isNullOrEmpty(this.propertyName, true)? null : this.propertyName);
    }

    /**
     * Sets the property name. <br>
     * 
     * @param propertyName the property name or <code>null</code> to unset.
     * @see #getPropertyName()
     */
    public synchronized void setPropertyName(final String propertyName)
    {
        this.propertyName = propertyName;
    }

    /**
     * Gets the property status. <br>
     * 
     * @return The property status or <code>null</code> if unset.
     * @see #setPropertyStatus(String)
     */
    public synchronized String getPropertyStatus()
    {
        return (ParsingHelper.isNullOrEmpty(this.propertyStatus, true)? null : this.propertyStatus);
    }

    /**
     * Sets the property status. <br>
     * 
     * @param propertyStatus the property status or <code>null</code> to unset.
     * @see #getPropertyStatus()
     */
    public synchronized void setPropertyStatus(final String propertyStatus)
    {
        this.propertyStatus = propertyStatus;
    }

    /**
     * Gets the server information parameter. <br>
     * 
     * @return The server information parameter or <code>null</code> if unset.
     * @see #setServerInfoParameter(String)
     */
    public synchronized String getServerInfoParameter()
    {
        return (ParsingHelper.isNullOrEmpty(this.serverInfoParameter, true)? null : this.serverInfoParameter);
    }

    /**
     * Sets the server information parameter. <br>
     * 
     * @param serverInfoParameter the server information parameter or <code>null</code> to unset.
     * @see #getServerInfoParameter()
     */
    public synchronized void setServerInfoParameter(final String serverInfoParameter)
    {
        this.serverInfoParameter = serverInfoParameter;
    }

    /**
     * Gets the server information value. <br>
     * 
     * @return The server information value or <code>null</code> if unset.
     * @see #setServerInfoValue(String)
     */
    public synchronized String getServerInfoValue()
    {
        return (ParsingHelper.isNullOrEmpty(this.serverInfoValue, true)? null : this.serverInfoValue);
    }

    /**
     * Sets the server information value. <br>
     * 
     * @param serverInfoValue the server information value or <code>null</code> to unset.
     * @see #getServerInfoValue()
     */
    public synchronized void setServerInfoValue(final String serverInfoValue)
    {
        this.serverInfoValue = serverInfoValue;
    }

    /**
     * Gets the sub command.
     * 
     * @return The sub command or <code>null</code> if unset.
     * @see #setSubCommand(String)
     */
    public synchronized String getSubCommand()
    {
        // An empty sub command reads as null here. getCommandArray, however, tests the field
        // itself.
        return (ParsingHelper.isNullOrEmpty(this.subCommand, true)? null : this.subCommand);
    }

    /**
     * Sets the sub command.
     * 
     * @param subCommand the sub command or <code>null</code> to unset.
     * @see #getSubCommand()
     */
    public synchronized void setSubCommand(final String subCommand)
    {
        this.subCommand = subCommand;
    }

    /**
     * Gets the GUID. <br>
     * 
     * @return The GUID or <code>null</code> if unset.
     * @see #setGuid(String)
     */
    public synchronized String getGuid()
    {
        return (ParsingHelper.isNullOrEmpty(this.guid, true)? null : this.guid);
    }

    /**
     * Sets the GUID. <br>
     * 
     * Note: <code>file</code> and <code>guid</code> are never both set.
     * 
     * @param guid the GUID or <code>null</code> to unset.
     * @throws IllegalArgumentException if <code>guid</code> is given while a file is set.
     * @see #getGuid()
     * @see #setFile(String)
     */
    public synchronized void setGuid(final String guid)
    {
        // Mirror of setFile: passing null always succeeds. A file stored as an empty string still
        // counts as set here.
        if ((guid != null) && (this.file != null))
        {
            throw new IllegalArgumentException();
        }
        this.guid = guid;
    }

    /**
     * Indicates that <code>-B</code> option is used.
     * 
     * @return <code>true</code> if the option is used,<br>
     *         <code>false</code> otherwise.
     * @see #setBypassOffOptionUsed(boolean)
     */
    public synchronized boolean isBypassOffOptionUsed()
    {
        return isBypassOffOptionUsed;
    }

    /**
     * Indicates that <code>-B</code> option is used.
     * 
     * @param isBypassOffOptionUsed <code>true</code> if the option is used,<br>
     *        <code>false</code> otherwise.
     * @see #isBypassOffOptionUsed()
     */
    public synchronized void setBypassOffOptionUsed(final boolean isBypassOffOptionUsed)
    {
        this.isBypassOffOptionUsed = isBypassOffOptionUsed;
    }

    /**
     * Indicates that <code>-b</code> option is used.
     * 
     * @return <code>true</code> if the option is used,<br>
     *         <code>false</code> otherwise.
     * @see #setBypassOnOptionUsed(boolean)
     */
    public synchronized boolean isBypassOnOptionUsed()
    {
        return isBypassOnOptionUsed;
    }

    /**
     * Indicates that <code>-b</code> option is used.
     * 
     * @param isBypassOnOptionUsed <code>true</code> if the option is used,<br>
     *        <code>false</code> otherwise.
     * @see #isBypassOnOptionUsed()
     */
    public synchronized void setBypassOnOptionUsed(final boolean isBypassOnOptionUsed)
    {
        this.isBypassOnOptionUsed = isBypassOnOptionUsed;
    }

    /**
     * Indicates that <code>-L</code> option is used.
     * 
     * @return <code>true</code> if the option is used,<br>
     *         <code>false</code> otherwise.
     * @see #setNoNewLogOptionUsed(boolean)
     */
    public synchronized boolean isNoNewLogOptionUsed()
    {
        return isNoNewLogOptionUsed;
    }

    /**
     * Indicates that <code>-L</code> option is used.
     * 
     * @param isNoNewLogOptionUsed <code>true</code> if the option is used,<br>
     *        <code>false</code> otherwise.
     * @see #isNoNewLogOptionUsed()
     */
    public synchronized void setNoNewLogOptionUsed(final boolean isNoNewLogOptionUsed)
    {
        this.isNoNewLogOptionUsed = isNoNewLogOptionUsed;
    }

    /**
     * Indicates that <code>-C</code> option is used.
     * 
     * @return <code>true</code> if the option is used,<br>
     *         <code>false</code> otherwise.
     * @see #setNoOutputToConsoleOptionUsed(boolean)
     */
    public synchronized boolean isNoOutputToConsoleOptionUsed()
    {
        return this.isNoOutputToConsoleOptionUsed;
    }

    /**
     * Indicates that <code>-C</code> option is used.
     * 
     * @param isNoOutputToConsoleOptionUsed <code>true</code> if the option is used,<br>
     *        <code>false</code> otherwise.
     * @see #isNoOutputToConsoleOptionUsed()
     */
    public synchronized void setNoOutputToConsoleOptionUsed(final boolean isNoOutputToConsoleOptionUsed)
    {
        this.isNoOutputToConsoleOptionUsed = isNoOutputToConsoleOptionUsed;
    }

    /**
     * Indicates that <code>-c</code> option is used.
     * 
     * @return <code>true</code> if the option is used,<br>
     *         <code>false</code> otherwise.
     * @see #setOutputToConsoleOptionUsed(boolean)
     */
    public synchronized boolean isOutputToConsoleOptionUsed()
    {
        return this.isOutputToConsoleOptionUsed;
    }

    /**
     * Indicates that <code>-c</code> option is used.
     * 
     * @param isOutputToConsoleOptionUsed <code>true</code> if the option is used,<br>
     *        <code>false</code> otherwise.
     * @see #isOutputToConsoleOptionUsed()
     */
    public synchronized void setOutputToConsoleOptionUsed(final boolean isOutputToConsoleOptionUsed)
    {
        this.isOutputToConsoleOptionUsed = isOutputToConsoleOptionUsed;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        // Reads the fields directly rather than the getters, so empty values print as empty
        // instead of null. Connection details, including the password, never appear because this
        // object does not hold them.
        builder.append("[");
        builder.append("subCommand=");
        builder.append(this.subCommand);
        builder.append(",");

        builder.append("logDir=");
        builder.append(this.logDir);
        builder.append(",");
        builder.append("logName=");
        builder.append(this.logName);
        builder.append(",");

        builder.append("file=");
        builder.append(this.file);
        builder.append(",");
        builder.append("guid=");
        builder.append(this.guid);
        builder.append(",");
        builder.append("mode=");
        builder.append(this.mode);
        builder.append(",");

        builder.append("componentMask=");
        builder.append(this.componentMask);
        builder.append(",");
        builder.append("propertyName=");
        builder.append(this.propertyName);
        builder.append(",");
        builder.append("propertyStatus=");
        builder.append(this.propertyStatus);
        builder.append(",");

        builder.append("serverInfoParameter=");
        builder.append(this.serverInfoParameter);
        builder.append(",");
        builder.append("serverInfoValue=");
        builder.append(this.serverInfoValue);
        builder.append(",");

        builder.append("isNoNewLogOptionUsed=");
        builder.append(this.isNoNewLogOptionUsed);
        builder.append(",");

        builder.append("isOutputToConsoleOptionUsed=");
        builder.append(this.isOutputToConsoleOptionUsed);
        builder.append(",");

        builder.append("isNoOutputToConsoleOptionUsed=");
        builder.append(this.isNoOutputToConsoleOptionUsed);
        builder.append(",");

        builder.append("isBypassOnOptionUsed=");
        builder.append(this.isBypassOnOptionUsed);
        builder.append(",");

        builder.append("isBypassOffOptionUsed=");
        builder.append(this.isBypassOffOptionUsed);

        builder.append("]");

        return builder.toString();
    }
}
