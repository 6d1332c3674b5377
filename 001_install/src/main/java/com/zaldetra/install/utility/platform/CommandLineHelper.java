package com.zaldetra.install.utility.platform;

/**
 * Where the installer's command-line utilities are.
 */
public class CommandLineHelper
{
    /**
     * The system property that names the utilities directory.
     */
    public static final String UTILITIES_DIRECTORY_PROPERTY = "install.utilities.dir";

    /**
     * The environment variable read when the system property is not set.
     */
    public static final String UTILITIES_DIRECTORY_VARIABLE = "INSTALL_UTILITIES_DIR";

    /**
     * Returns the utilities directory: the system property install.utilities.dir, else the
     * environment variable INSTALL_UTILITIES_DIR. The tools lie below it, for example
     * bin/ostool/OsTool.exe.
     *
     * @throws IllegalStateException when neither is set
     */
    public static String getUtilitiesDirectory()
    {
        String result = System.getProperty(UTILITIES_DIRECTORY_PROPERTY);
        if (result == null || result.trim().length() == 0)
        {
            result = System.getenv(UTILITIES_DIRECTORY_VARIABLE);
        }
        if (result == null || result.trim().length() == 0)
        {
            throw new IllegalStateException("The utilities directory is not set: set " + UTILITIES_DIRECTORY_PROPERTY + " or " + UTILITIES_DIRECTORY_VARIABLE);
        }
        return result;
    }
}
