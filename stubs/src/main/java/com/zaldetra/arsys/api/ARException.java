package com.zaldetra.arsys.api;

/**
 * Stand-in for the AR Java API's exception, which can't be had here: an AR server call that
 * failed.
 */
public class ARException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public ARException(String message)
    {
        super(message);
    }
}
