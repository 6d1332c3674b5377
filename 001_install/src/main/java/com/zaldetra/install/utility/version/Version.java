package com.zaldetra.install.utility.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version such as "7.5.00" or "7.5.00.1 SP2": an optional text before the numbers, the major,
 * minor, maintenance and build numbers, and an optional text after them. Only the major number
 * is required. Two versions are equal when their texts are equal and their numbers are equal as
 * numbers, a missing number counting as 0, so "1.0" equals "1.0.00".
 */
public class Version
{
    private static final Pattern VERSION_PATTERN = Pattern.compile("^([^0-9]*?)\\s*(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\s+(.*?))?\\s*$");

    private String prefix_;
    private String[] numbers_;
    private String suffix_;

    /**
     * @param prefix the text before the numbers, or null
     * @param suffix the text after the numbers, or null
     */
    public Version(String prefix, String major, String minor, String maintenance, String build, String suffix)
    {
        prefix_ = prefix;
        numbers_ = new String[] { major, minor, maintenance, build };
        suffix_ = suffix;
    }

    /**
     * Parses text such as "7.5.00", "1.0.0.12" or "Server 9.1.00 SP1".
     *
     * @throws IllegalArgumentException when the text holds no version number
     */
    public static Version parseVersion(String text)
    {
        Matcher matcher = text == null ? null : VERSION_PATTERN.matcher(text.trim());
        if (matcher == null || !matcher.matches())
        {
            throw new IllegalArgumentException("Not a version: " + text);
        }
        String prefix = matcher.group(1).trim();
        return new Version(prefix.length() == 0 ? null : prefix, matcher.group(2), matcher.group(3), matcher.group(4), matcher.group(5), matcher.group(6));
    }

    /**
     * Returns the numbers, major first; a missing one is null.
     */
    String[] getNumbers()
    {
        return numbers_;
    }

    public boolean equals(Object other)
    {
        if (!(other instanceof Version))
        {
            return false;
        }
        Version version = (Version) other;
        return new VersionComparator(null).compare(this, version) == 0
            && same(prefix_, version.prefix_) && same(suffix_, version.suffix_);
    }

    public int hashCode()
    {
        int result = 0;
        for (String number : numbers_)
        {
            result = 31 * result + (number == null ? 0 : Long.valueOf(number).hashCode());
        }
        return result;
    }

    /**
     * Returns the version as it is written, for example "7.5.00" or "Server 9.1.00 SP1". It
     * parses back to an equal version.
     */
    public String toPrettyString()
    {
        StringBuilder result = new StringBuilder();
        if (prefix_ != null)
        {
            result.append(prefix_).append(' ');
        }
        result.append(numbers_[0]);
        for (int i = 1; i < numbers_.length && numbers_[i] != null; i++)
        {
            result.append('.').append(numbers_[i]);
        }
        if (suffix_ != null)
        {
            result.append(' ').append(suffix_);
        }
        return result.toString();
    }

    public String toString()
    {
        return toPrettyString();
    }

    private static boolean same(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
