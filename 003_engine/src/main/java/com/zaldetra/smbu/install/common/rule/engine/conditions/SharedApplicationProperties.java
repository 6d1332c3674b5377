/*
 * Holds the name, version, patch and language-pack strings read for an installed application,
 * given either directly or taken from a VersionPatchPair, and orders instances by application
 * name.
 */
package com.zaldetra.smbu.install.common.rule.engine.conditions;

/**
 * Data structure for the properties of an installed shared application.
 */
public class SharedApplicationProperties implements Comparable<SharedApplicationProperties>
{
    private final String applicationName;
    private final String version;
    private final String patch;
    private final String languagePacks;
    
    public SharedApplicationProperties(String applicationName, VersionPatchPair versionPatchPair, String languagePacks)
	{
        // Copies the pair's original strings, not its parsed Version and Integer, so a blank patch
        // stays blank here rather than becoming 0.
        this(applicationName, versionPatchPair.getVersionAsString(), versionPatchPair.getPatchAsString(), languagePacks);
	}
	
    public SharedApplicationProperties(String applicationName, String version, String patch, String languagePacks)
	{
        this.applicationName = applicationName;
        this.version = version;
        this.patch = patch;
        this.languagePacks = languagePacks;
	}

    public String getApplicationName()
	{
        return applicationName;
	}

    public String getLanguagePacks()
	{
        return languagePacks;
	}

    public String getPatch()
	{
        return patch;
	}
	
    public String getVersion()
	{
        return version;
	}
    
    public int compareTo(SharedApplicationProperties o)
    {
        // Only applicationName takes part, so two entries with the same name but different
        // versions compare as 0, and a null name throws NullPointerException.
        return applicationName.compareTo(o.applicationName);
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[applicationName=");
        builder.append(applicationName);
        builder.append(",version=");
        builder.append(version);
        builder.append(",patch=");
        builder.append(patch);
        builder.append(",languagePacks=");
        builder.append(languagePacks);
        builder.append("]");
        return builder.toString();
    }
}
