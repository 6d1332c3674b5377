/*
 * Pairs a parsed Version with an integer patch so that installed and required versions can be
 * ordered, keeping the original strings for the getters. compareTo orders by version through
 * VersionComparator and uses the patch only to break a tie.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.version.Version;
import com.zaldetra.install.utility.version.VersionComparator;

/**
 * Data structure used to represent the version and patch properties together.
 */
public class VersionPatchPair implements Comparable<VersionPatchPair>
{
    private final Version version;
    private final Integer patch;
    private final String versionAsString;
    private final String patchAsString;
    
    public VersionPatchPair(String versionAsString, String patchAsString)
	{
        try
        {
            // Any parsing failure is rethrown as IllegalArgumentException wrapping the cause.
            this.version = Version.parseVersion(versionAsString);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException(e);
        }
        // A null or blank patch counts as 0; otherwise the trimmed text must be a decimal integer,
        // as Integer.parseInt throws NumberFormatException for text like "1a".
        this.patch = ParsingHelper.isNullOrEmpty(patchAsString, true) ? 0 : Integer.parseInt(patchAsString.trim());
        
        this.versionAsString = versionAsString;
        this.patchAsString = patchAsString;
	}
    
    public Version getVersion()
	{
        return version;
	}
    
    public Integer getPatch()
	{
        return patch;
	}
    
    public String getPatchAsString()
    {
        return patchAsString;
    }
    
    public String getVersionAsString()
    {
        return versionAsString;
    }
    
    public int compareTo(VersionPatchPair other)
    {
        VersionComparator comparator = new VersionComparator(null);
        
        int versionCompareResult = comparator.compare(getVersion(), other.getVersion());
        int patchCompareResult = getPatch().compareTo(other.getPatch());
        
        // Example: 7.5.00 patch 1 against 7.5.00 patch 3 ties on version, so comparing patch 1 to
        // 3 gives a negative result; a differing version decides alone, whatever the patches.
        return versionCompareResult == 0 ? patchCompareResult : versionCompareResult;
    }
    
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[version=");
        builder.append(version);
        builder.append(",patch=");
        builder.append(patch);
        builder.append(",versionAsString=");
        builder.append(versionAsString);
        builder.append(",patchAsString=");
        builder.append(patchAsString);
        builder.append("]");
        return builder.toString();
    }
}
