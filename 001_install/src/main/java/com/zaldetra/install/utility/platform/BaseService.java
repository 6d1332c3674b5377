package com.zaldetra.install.utility.platform;

import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.install.utility.platform.windows.services.ServicesHelper;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;

import java.util.Arrays;

/**
 * A system service, started and stopped the system's way: on Windows through the service control
 * manager ({@link ServicesHelper}), elsewhere through its script /etc/init.d/&lt;service name&gt;.
 */
public class BaseService
{
    /**
     * The operating system this program runs on.
     */
    protected OperatingSystem os_ = new OperatingSystem();

    private final String serviceName_;

    /**
     * @param serviceName the Windows service name, or the name of the script in /etc/init.d
     */
    public BaseService(String serviceName)
    {
        serviceName_ = serviceName;
    }

    /**
     * Returns the service name.
     */
    public String getServiceName()
    {
        return serviceName_;
    }

    /**
     * Starts the service.
     *
     * @return 0 on success, else the error code of the service control manager or the script's
     *         exit value
     */
    public int start() throws Exception
    {
        return control("start");
    }

    /**
     * Stops the service.
     *
     * @return 0 on success, else the error code of the service control manager or the script's
     *         exit value
     */
    public int stop() throws Exception
    {
        return control("stop");
    }

    private int control(String action) throws Exception
    {
        if (WindowsOperatingSystemFamily.isMember(os_))
        {
            ServicesHelper servicesHelper = ServicesHelper.getInstance();
            return action.equals("start") ? servicesHelper.start(serviceName_) : servicesHelper.stop(serviceName_);
        }
        InteractiveProcessHelper helper = new InteractiveProcessHelper(Arrays.asList("/etc/init.d/" + serviceName_, action));
        helper.execute();
        return helper.exitValue();
    }
}
