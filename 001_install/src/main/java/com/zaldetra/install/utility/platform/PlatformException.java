package com.zaldetra.install.utility.platform;

/**
 * Thrown when an operation is not available on the operating system.
 */
public class PlatformException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public PlatformException(String message)
    {
        super(message);
    }
}
