package com.zaldetra.arsys.rik;

/**
 * Stand-in for the RIK Java API's exception, which can't be had here: a rik command that failed.
 */
public class RIKException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public RIKException(String message)
    {
        super(message);
    }
}
