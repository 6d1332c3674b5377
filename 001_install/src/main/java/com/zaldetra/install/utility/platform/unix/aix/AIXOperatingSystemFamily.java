package com.zaldetra.install.utility.platform.unix.aix;

import com.zaldetra.install.utility.platform.OperatingSystem;

/**
 * The AIX systems.
 */
public class AIXOperatingSystemFamily
{
    /**
     * Returns whether the operating system belongs to this family. A null system belongs to none.
     */
    public static boolean isMember(OperatingSystem os)
    {
        return os != null && os.getName() != null && (os.getName().startsWith("AIX"));
    }
}
