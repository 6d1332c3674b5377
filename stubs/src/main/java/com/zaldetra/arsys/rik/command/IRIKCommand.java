package com.zaldetra.arsys.rik.command;

import com.zaldetra.arsys.rik.ParameterMap;
import com.zaldetra.arsys.rik.RIKCommandType;
import com.zaldetra.arsys.rik.RIKException;

/**
 * Stand-in for the RIK Java API's command interface, which can't be had here: one rik
 * sub-command run in-process.
 */
public interface IRIKCommand
{
    /**
     * Runs the command with the given options.
     *
     * @param parameterMap the options
     * @throws RIKException when the command fails
     */
    void execute(ParameterMap parameterMap) throws RIKException;

    /**
     * @return the return code of the last run (what the rik tool exits with)
     */
    int getReturnCode();

    /**
     * @return what the last run produced (e.g. the appinfo value), or null
     */
    Object getCommandReturnValue();

    /**
     * @return the command's type
     */
    RIKCommandType getCommandType();
}
