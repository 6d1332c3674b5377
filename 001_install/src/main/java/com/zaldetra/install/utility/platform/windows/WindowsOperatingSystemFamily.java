package com.zaldetra.install.utility.platform.windows;

import com.zaldetra.install.utility.platform.OperatingSystem;

/**
 * The Windows systems.
 */
public class WindowsOperatingSystemFamily
{
    /**
     * Returns whether the operating system belongs to this family. A null system belongs to none.
     */
    public static boolean isMember(OperatingSystem os)
    {
        return os != null && os.getName() != null && (os.getName().startsWith("Windows"));
    }
}
