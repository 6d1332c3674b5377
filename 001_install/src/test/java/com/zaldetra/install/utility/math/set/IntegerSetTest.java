/*
 * Parses comma-separated members and from-to ranges into an IntegerSet. Checks membership, merging
 * of touching members on add, and rejection of malformed text.
 */
package com.zaldetra.install.utility.math.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class IntegerSetTest
{
    @Test
    public void parsesNegativeAndFullRangesAndWritesThemBack() throws ParseException
    {
        // A minus sign serves both as sign and as range separator: "-2147483648--1" runs from
        // Integer.MIN_VALUE to -1. The set holds every int but 0, 407 and 8984, and toString must
        // write the same text back.
        String text = "-2147483648--1,1-406,408-8983,8985-2147483647";
        IntegerSet set = IntegerSet.parseIntegerSet(text);
        assertTrue(set.contains(Integer.MIN_VALUE) && set.contains(-1) && set.contains(1) && set.contains(Integer.MAX_VALUE));
        assertFalse(set.contains(0) || set.contains(407) || set.contains(8984));
        assertEquals(text, set.toString());
    }

    @Test
    public void addJoinsTouchingMembersIntoRanges() throws ParseException
    {
        IntegerSet set = IntegerSet.parseIntegerSet("1,5");
        // Adding 3 and then 2 to {1,5} gives 1-3,5. The 2 joins 1 and 3 into one range, while 5
        // stays apart because 4 is missing.
        set.add(3);
        set.add(2);
        assertEquals("1-3,5", set.toString());
    }

    @Test(expected = ParseException.class)
    public void rejectsAReversedRange() throws ParseException
    {
        IntegerSet.parseIntegerSet("1-5,9-7");
    }

    @Test(expected = ParseException.class)
    public void rejectsText() throws ParseException
    {
        IntegerSet.parseIntegerSet("1,x");
    }
}
