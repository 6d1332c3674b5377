package com.zaldetra.install.utility.platform.unix.solaris;

import com.zaldetra.install.utility.platform.OperatingSystem;

/**
 * The Solaris systems, which report themselves as SunOS or Solaris.
 */
public class SolarisOperatingSystemFamily
{
    /**
     * Returns whether the operating system belongs to this family. A null system belongs to none.
     */
    public static boolean isMember(OperatingSystem os)
    {
        return os != null && os.getName() != null && (os.getName().startsWith("SunOS") || os.getName().startsWith("Solaris"));
    }
}
