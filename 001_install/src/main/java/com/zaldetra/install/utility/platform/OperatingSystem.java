package com.zaldetra.install.utility.platform;

/**
 * The operating system this program runs on, as the JVM reports it.
 */
public class OperatingSystem
{
    private String name_;

    public OperatingSystem()
    {
        name_ = System.getProperty("os.name");
    }

    /**
     * Returns the system's name, for example "Linux" or "Windows Server 2019".
     */
    public String getName()
    {
        return name_;
    }

    public String toString()
    {
        return name_;
    }
}
