package com.zaldetra.arsys.rik.command;

import com.zaldetra.arsys.rik.ParameterMap;
import com.zaldetra.arsys.rik.RIKCommandType;
import com.zaldetra.arsys.rik.RIKException;

import java.util.ArrayList;
import java.util.List;

import stubs.arserver.Rik;

/**
 * Stand-in for the RIK Java API's commands, which can't be had here: runs the rik sub-command of
 * its type in-process through the same code as the rik executable ({@link Rik}).
 * <p>
 * The return value is the appinfo value (null when none), the getsvrinfo value ("" when none) or
 * the getgroup form name; for other types, the [ERROR] lines of the run as RIKExceptions.
 * execute throws the first of these errors; a run without errors (e.g. appinfo finding no value,
 * return code 10) does not throw.
 */
class RIKCommand implements IRIKCommand
{
    private final RIKCommandType type_;
    private int returnCode_;
    private Object returnValue_;

    RIKCommand(RIKCommandType type)
    {
        type_ = type;
    }

    @Override
    public void execute(ParameterMap parameterMap) throws RIKException
    {
        Rik rik = new Rik(type_.getSubCommand(), parameterMap::getParameterValue);
        returnCode_ = rik.run();
        List<RIKException> errors = new ArrayList<RIKException>();
        for (String line : rik.getLines())
        {
            if (line.startsWith("[ERROR] "))
            {
                errors.add(new RIKException(line.substring("[ERROR] ".length())));
            }
        }
        if (type_ == RIKCommandType.GET_SERVER_INFO)
        {
            returnValue_ = rik.getValue() == null ? "" : rik.getValue();
        }
        else
        {
            returnValue_ = type_ == RIKCommandType.APPINFO || type_ == RIKCommandType.GET_GROUP ? rik.getValue()
                    : errors;
        }
        if (!errors.isEmpty())
        {
            throw errors.get(0);
        }
    }

    @Override
    public int getReturnCode()
    {
        return returnCode_;
    }

    @Override
    public Object getCommandReturnValue()
    {
        return returnValue_;
    }

    @Override
    public RIKCommandType getCommandType()
    {
        return type_;
    }
}
