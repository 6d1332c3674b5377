package com.zaldetra.install.utility.net;

/**
 * Network helpers.
 */
public class NetHelper
{
    /**
     * Returns whether the text is a port number, a whole number from 0 to 65535; false for null
     * or any other text.
     */
    public static boolean isValidPort(String port)
    {
        try
        {
            int value = Integer.parseInt(port.trim());
            return value >= 0 && value <= 65535;
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }
}
