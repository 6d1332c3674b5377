package com.zaldetra.install.utility;

import java.io.File;

/**
 * The separators and Java home of the running JVM.
 */
public class SystemProperties
{
    /**
     * Returns the separator between entries of a path list, ":" on Unix and ";" on Windows.
     */
    public static String getPathSeparator()
    {
        return File.pathSeparator;
    }

    /**
     * Returns the line separator of the platform.
     */
    public static String getLineSeparator()
    {
        return System.lineSeparator();
    }

    /**
     * Returns the separator between the names of a file path, "/" on Unix and "\" on Windows.
     */
    public static String getFileSeparator()
    {
        return File.separator;
    }

    /**
     * Returns the home directory of the running Java (the system property java.home).
     */
    public static String getJavaHome()
    {
        return System.getProperty("java.home");
    }
}
