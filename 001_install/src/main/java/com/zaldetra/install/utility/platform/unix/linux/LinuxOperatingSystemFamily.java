package com.zaldetra.install.utility.platform.unix.linux;

import com.zaldetra.install.utility.platform.OperatingSystem;

/**
 * The Linux systems.
 */
public class LinuxOperatingSystemFamily
{
    /**
     * Returns whether the operating system belongs to this family. A null system belongs to none.
     */
    public static boolean isMember(OperatingSystem os)
    {
        return os != null && os.getName() != null && (os.getName().startsWith("Linux"));
    }
}
