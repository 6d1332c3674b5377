package com.zaldetra.install.utility;

/**
 * String helpers.
 */
public class StringHelper
{
    /**
     * Decodes a boolean text: "true" or "false" in any case and around any whitespace.
     *
     * @param s the text, may be null
     * @param fallback the value returned for null or any other text
     */
    public static boolean decodeBoolean(String s, boolean fallback)
    {
        if (s != null)
        {
            String value = s.trim();
            if (value.equalsIgnoreCase("true"))
            {
                return true;
            }
            if (value.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        return fallback;
    }
}
