package com.zaldetra.install.utility.platform;

/**
 * The operating system this program runs on, as the JVM reports it.
 */
public class OperatingSystem
{
    private String name_;
    private String version_;
    private String architecture_;

    public OperatingSystem()
    {
        name_ = System.getProperty("os.name");
        version_ = System.getProperty("os.version");
        architecture_ = System.getProperty("os.arch");
    }

    /**
     * Returns the system's name, for example "Linux" or "Windows Server 2019".
     */
    public String getName()
    {
        return name_;
    }

    public String getVersion()
    {
        return version_;
    }

    public String getArchitecture()
    {
        return architecture_;
    }

    public String toString()
    {
        return name_ + " " + version_ + " " + architecture_;
    }
}
