package com.zaldetra.arsys.rik;

/**
 * Stand-in for the RIK Java API's command types, which can't be had here: one type per rik
 * sub-command, named by the sub-command.
 */
public final class RIKCommandType
{
    public static final RIKCommandType PING = new RIKCommandType("ping");
    public static final RIKCommandType VERADMIN = new RIKCommandType("veradmin");
    public static final RIKCommandType APPINFO = new RIKCommandType("appinfo");
    public static final RIKCommandType GET_SERVER_INFO = new RIKCommandType("getsvrinfo");
    public static final RIKCommandType SET_SERVER_INFO = new RIKCommandType("setsvrinfo");
    public static final RIKCommandType GET_GROUP = new RIKCommandType("getgroup");
    public static final RIKCommandType UPDATE_GROUP = new RIKCommandType("updategrp");
    public static final RIKCommandType GROUP_CONFLICT = new RIKCommandType("grpcnflct");

    private final String subCommand_;

    private RIKCommandType(String subCommand)
    {
        subCommand_ = subCommand;
    }

    /**
     * @param subCommand a rik sub-command name, e.g. "appinfo" or "defnimp"
     * @return the type of that sub-command
     */
    public static RIKCommandType getCmdType(String subCommand)
    {
        for (RIKCommandType type : new RIKCommandType[] {PING, VERADMIN, APPINFO, GET_SERVER_INFO,
                SET_SERVER_INFO, GET_GROUP, UPDATE_GROUP, GROUP_CONFLICT})
        {
            if (type.subCommand_.equals(subCommand))
            {
                return type;
            }
        }
        return new RIKCommandType(subCommand);
    }

    /**
     * @return the rik sub-command name
     */
    public String getSubCommand()
    {
        return subCommand_;
    }

    @Override
    public String toString()
    {
        return subCommand_;
    }
}
