package com.zaldetra.install.utility.parsing;

/**
 * Small text checks and conversions used when arguments are parsed and command lines are built.
 */
public class ParsingHelper
{
    /**
     * Returns whether the text is null or empty; with trim, whitespace alone counts as empty.
     */
    public static boolean isNullOrEmpty(String text, boolean trim)
    {
        return text == null || (trim ? text.trim() : text).length() == 0;
    }

    /**
     * Returns the text wrapped in double quotes; an empty text gives "".
     */
    public static String doubleQuote(String text)
    {
        return "\"" + text + "\"";
    }

    /**
     * Returns whether the text holds a whitespace character.
     */
    public static boolean containsWhitespace(String text)
    {
        for (int i = 0; text != null && i < text.length(); i++)
        {
            if (Character.isWhitespace(text.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }
}
