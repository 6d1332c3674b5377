package com.zaldetra.install.utility.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves placeholders in text such as paths.
 */
public class StringResolver
{
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * Replaces each placeholder ${name} by the Java system property of that name or, when there is
     * none, by the environment variable of that name. A placeholder that neither names stays as
     * written. For example "${user.home}/logs" becomes "/home/me/logs".
     *
     * @param text the text, may be null
     * @return the resolved text, null for null
     */
    public static String resolve(String text)
    {
        if (text == null)
        {
            return null;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            String value = System.getProperty(matcher.group(1));
            if (value == null)
            {
                value = System.getenv(matcher.group(1));
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
