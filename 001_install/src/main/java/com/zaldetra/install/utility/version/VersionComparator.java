package com.zaldetra.install.utility.version;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders versions number by number, major first; a missing number counts as 0. The texts before
 * and after the numbers take no part.
 */
public class VersionComparator implements Comparator<Version>
{
    private Comparator<String> numberComparator_;

    /**
     * @param numberComparator compares two numbers given as text; null compares them as numbers
     */
    public VersionComparator(Comparator<String> numberComparator)
    {
        numberComparator_ = numberComparator;
    }

    /**
     * Returns a value above 0 when the first version is newer, below 0 when it is older and 0 when
     * their numbers are equal.
     */
    public int compare(Version first, Version second)
    {
        String[] firstNumbers = first.getNumbers();
        String[] secondNumbers = second.getNumbers();
        int result = 0;
        for (int i = 0; result == 0 && i < firstNumbers.length; i++)
        {
            String a = firstNumbers[i] == null ? "0" : firstNumbers[i];
            String b = secondNumbers[i] == null ? "0" : secondNumbers[i];
            result = numberComparator_ != null ? numberComparator_.compare(a, b) : new BigInteger(a).compareTo(new BigInteger(b));
        }
        return result;
    }
}
