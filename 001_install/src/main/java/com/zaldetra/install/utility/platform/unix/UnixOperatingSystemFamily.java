package com.zaldetra.install.utility.platform.unix;

import com.zaldetra.install.utility.platform.OperatingSystem;
import com.zaldetra.install.utility.platform.unix.aix.AIXOperatingSystemFamily;
import com.zaldetra.install.utility.platform.unix.linux.LinuxOperatingSystemFamily;
import com.zaldetra.install.utility.platform.unix.solaris.SolarisOperatingSystemFamily;

/**
 * The Unix systems: Linux, AIX, Solaris and HP-UX.
 */
public class UnixOperatingSystemFamily
{
    /**
     * Returns whether the operating system belongs to this family. A null system belongs to none.
     */
    public static boolean isMember(OperatingSystem os)
    {
        return os != null && os.getName() != null && (LinuxOperatingSystemFamily.isMember(os) || AIXOperatingSystemFamily.isMember(os) || SolarisOperatingSystemFamily.isMember(os) || os.getName().startsWith("HP-UX"));
    }
}
