package com.zaldetra.arsys.rik.command;

import com.zaldetra.arsys.rik.RIKCommandType;

/**
 * Stand-in for the RIK Java API's command factory, which can't be had here.
 */
public class RIKCommandFactory
{
    /**
     * @param type the command's type
     * @return a command of that type
     */
    public static IRIKCommand createCommand(RIKCommandType type)
    {
        return new RIKCommand(type);
    }
}
