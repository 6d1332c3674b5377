package com.zaldetra.install.utility.math.set;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A set of ints, held as sorted, separate ranges, so that sets spanning the whole int range take
 * no more room than their text. The text form is a comma-separated list of numbers and ranges
 * "a-b" whose ends may be negative, for example "-2147483648--1,1-406,408".
 */
public class IntegerSet
{
    /**
     * The set with no members.
     */
    public static final IntegerSet EMPTY = new IntegerSet();

    /**
     * The set of every int except 0.
     */
    public static final IntegerSet NON_ZERO = new IntegerSet();

    static
    {
        NON_ZERO.addRange(Integer.MIN_VALUE, -1);
        NON_ZERO.addRange(1, Integer.MAX_VALUE);
    }

    private static final Pattern ELEMENT = Pattern.compile("\\s*(-?\\d+)(?:\\s*-\\s*(-?\\d+))?\\s*");

    /**
     * The ranges as {first, last} pairs, ascending, neither overlapping nor adjacent.
     */
    private List<int[]> ranges_ = new ArrayList<int[]>();

    /**
     * Adds a member.
     */
    public void add(int value)
    {
        addRange(value, value);
    }

    /**
     * Returns whether the value is a member.
     */
    public boolean contains(int value)
    {
        for (int[] range : ranges_)
        {
            if (value >= range[0] && value <= range[1])
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses the text form; blank text gives an empty set.
     *
     * @throws ParseException when an element is not a number or a range "a-b" with a &lt;= b of
     *             ints
     */
    public static IntegerSet parseIntegerSet(String text) throws ParseException
    {
        IntegerSet result = new IntegerSet();
        if (text.trim().isEmpty())
        {
            return result;
        }
        int offset = 0;
        for (String element : text.split(",", -1))
        {
            Matcher matcher = ELEMENT.matcher(element);
            try
            {
                if (!matcher.matches())
                {
                    throw new NumberFormatException();
                }
                int first = Integer.parseInt(matcher.group(1));
                int last = matcher.group(2) == null ? first : Integer.parseInt(matcher.group(2));
                if (first > last)
                {
                    throw new NumberFormatException();
                }
                result.addRange(first, last);
            }
            catch (NumberFormatException e)
            {
                throw new ParseException("Not a number or range of ints: \"" + element + "\"", offset);
            }
            offset += element.length() + 1;
        }
        return result;
    }

    /**
     * Returns the text form, ranges ascending, for example "1-406,408".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (int[] range : ranges_)
        {
            if (builder.length() > 0)
            {
                builder.append(',');
            }
            builder.append(range[0]);
            if (range[1] != range[0])
            {
                builder.append('-').append(range[1]);
            }
        }
        return builder.toString();
    }

    /**
     * Adds first to last, joining the ranges it overlaps or touches.
     */
    private void addRange(int first, int last)
    {
        List<int[]> result = new ArrayList<int[]>();
        int[] added = { first, last };
        for (int[] range : ranges_)
        {
            if (added == null || (long) range[1] + 1 < added[0])
            {
                result.add(range);
            }
            else if ((long) range[0] - 1 > added[1])
            {
                result.add(added);
                result.add(range);
                added = null;
            }
            else
            {
                added[0] = Math.min(added[0], range[0]);
                added[1] = Math.max(added[1], range[1]);
            }
        }
        if (added != null)
        {
            result.add(added);
        }
        ranges_ = result;
    }
}
