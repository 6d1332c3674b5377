package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.platform.SystemProcess;
import com.zaldetra.install.utility.platform.SystemProcessHelper;
import com.zaldetra.install.utility.platform.windows.registry.RegistryHelper;
import com.zaldetra.install.utility.platform.windows.registry.RegistryKey;
import com.zaldetra.install.utility.platform.windows.registry.RegistryValue;
import com.zaldetra.install.utility.platform.windows.services.ServicesHelper;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Windows flavor of the strategy for changing the state of an AR Server.
 *
 * This class implements a service based lifecycle for starting/stopping an AR Server on Windows systems.
 *
 * The class should be configured prior to use by setting the following properties
 * <ul> <li>ARServerHome</li> <li>ServerName</li> </ul>
 */
public class WindowsArStateChangeStrategy  implements ArStateChangeStrategy  {

    /**
     * Stays "" unless init finds a non-blank InstallDir value in the registry.
     */
    private static String arServerHome = "";

    /**
     * Maximum time in milliseconds to wait for the backend to start or stop.
     */
    private long waittime_  = 1200000L;   // 20 mins

    /**
     * This default is used when init is not called or the registry key has no ServiceName value.
     */
    private static String serviceName = "BMC Remedy Action Request System Server";

    private static String serverName;

    private static final String ARSERVICE_REGISTRY_PATH =
            "SOFTWARE\\Remedy\\ARServer";

    private static final int    SERVICES_HKEY = 2;

    private static final String SERVICE_NAME = "ServiceName";

    private static final String INSTALLDIR = "InstallDir";



    /**
     * Constructor.
     *
     * @param waittime    max time to wait for backend to come up (in ms)
     */
    public WindowsArStateChangeStrategy(long waittime) {
        // Unlike the Unix strategy, the limit is per instance. The constructor always replaces the
        // 20 minute default.
        waittime_ = waittime;
    }

    /**
     * Initialize static parameters. Must be called prior to first use of strategy.
     */
    public static void init()  {
        RegistryKey result = null;
        RegistryHelper registryHelper = RegistryHelper.getInstance();
        if (null != registryHelper) {
            // The key path is built from serverName, so setARServerName must be called first. If
            // it was not, string concatenation appends "null". When a key or value is missing, the
            // earlier serviceName and arServerHome are kept.
            String path = ARSERVICE_REGISTRY_PATH + "\\" + serverName;
            RegistryKey key = new RegistryKey(SERVICES_HKEY, path);
            result = registryHelper.readRegistryKey(key, true);
            if (null != result) {
                RegistryValue value = result.getValue(SERVICE_NAME);
                if (null != value) {
                    serviceName = value.getValue();
                    // Read the installdir
                    RegistryValue regInstallDir = registryHelper.readRegistryValue(key, INSTALLDIR);
                    if(null != regInstallDir)
                    {
                        String installdir = regInstallDir.getValue();
                        if(!ParsingHelper.isNullOrEmpty(installdir, true))
                        {
                            arServerHome = installdir;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void restart(ExecutionContext executionContext) throws CommandExecutionException {
        // Dependent services are stopped before the main service and started after it, mirroring
        // stop followed by start.
        try {
            stopDependantServices(executionContext);
            // A failed stop ends the sequence before anything is started.
            stopMainService(executionContext);
            startMainService(executionContext);
            startDependantServices(executionContext);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void stop(ExecutionContext executionContext) throws CommandExecutionException {
        try {
            stopDependantServices(executionContext);
            stopMainService(executionContext);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void start(ExecutionContext executionContext) throws CommandExecutionException {
        try {
            startMainService(executionContext);
            startDependantServices(executionContext);
        } catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    /**
     * Stops any services that depend on the ARServer service.
     *
     * This is a pre-requisite step before stopping the main service.
     *
     * @param executionContext context for command execution.
     *
     * @throws Exception if there is a problem querying for the names of the dependant services.
     */
    public void stopDependantServices(ExecutionContext executionContext) throws Exception {
        ServicesHelper servicesHelper = ServicesHelper.getInstance();

        // Dependents are looked up by the current service name. A null list means nothing is
        // stopped.
        List<String> dependentServiceNames = servicesHelper.getDependingServiceNames(getArServiceName());
        Log.getInstance().logInfoMessage(this, "Stopping dependant services " +
                dependentServiceNames, null);
        if (null != dependentServiceNames) {
            for (String dependentServiceName : dependentServiceNames) {
                stopService(executionContext, dependentServiceName);
            }
        }
    }

    private void stopMainService(ExecutionContext executionContext) throws Exception {
        Log.getInstance().logInfoMessage(this, "Stopping main services " +
                getArServiceName(), null);
        stopService(executionContext, getArServiceName());
    }

    /**
     * Stops an ARServer service.
     *
     * @param executionContext    context for command execution.
     * @param serviceId           name of service to stop.
     *
     * @throws Exception if service has a problem in the stopping process.
     */
    private void stopService(ExecutionContext executionContext, String serviceId) throws Exception {
        ServicesHelper servicesHelper = ServicesHelper.getInstance();
        long totalWaitTime = 0;
        long servicesHelperWaitTime = servicesHelper.getWaitTime();
        // ServicesHelper is a shared instance. Its own wait time is restored further down, or in
        // the catch after a failure.
        servicesHelper.setWaitTime(6000);

        // Make sure the services Control Panel window is closed before stopping the service.
        try {
            // Failing to close the window is logged and ignored; the stop still proceeds.
            servicesHelper.makeSureServiceControlPanelWindowIsClosed();
        } catch (Throwable t) {
            Log.getInstance().logSevereMessage(this, "Failed to make sure services window is closed", null);
        }

        // The initial value 4 only shows up in the error log if the first state query throws.
        int state = 4;
        try {
            state = servicesHelper.getServiceState(serviceId);
            Log.getInstance().logConfigMessage(this, "Current " +
                    serviceId + " state", ServicesHelper.translateState(state));
            // State -1 skips the stop request and goes straight to the final-state log.
            if (state != -1) {
                int result =  servicesHelper.stop(serviceId);
                // A non-zero stop result is logged but not thrown, and no wait follows.
                if (result != 0) {
                    Log.getInstance().logWarningMessage(this, "Stopping service " + serviceId + " resulted in return code",
                            Integer.toString(result));
                    if (null != servicesHelper) {
                        state = servicesHelper.getServiceState(serviceId);
                        Log.getInstance().logConfigMessage(this, serviceId +
                                " state", ServicesHelper.translateState(state));
                    }
                } else {
                    // Polls every 5 s until state 1 is reached or waittime_ is used up, counting
                    // sleep time only. Example: 1200000 ms allows 240 polls. A timeout ends the
                    // loop without an error.
                    while (servicesHelper.getServiceState(serviceId) != 1) {
                        if (totalWaitTime >= waittime_){
                            break;
                        }
                        totalWaitTime += 1000 * 5;
                        try {
                            Thread.sleep(1000 * 5);
                        } catch (Exception ex) { //NOPMD
                            /* no-op */
                        }
                    }
                }
            }
            servicesHelper.setWaitTime(servicesHelperWaitTime);
            state = servicesHelper.getServiceState(serviceId);
            Log.getInstance().logConfigMessage(this, serviceId +
                    ": Final state", ServicesHelper.translateState(state));
        }  catch (Throwable t) {
            servicesHelper.setWaitTime(servicesHelperWaitTime);
            Log.getInstance().logSevereMessage(this, "Failed to stop service", serviceId);
            Log.getInstance().logConfigMessage(this, serviceId +
                    ": Error state", ServicesHelper.translateState(state));
            throw t;
        }
    }

    /**
     * Starts any services that depend on the ARServer service.
     *
     * This is a post-requisite step after starting the main service
     *
     * @param executionContext context for command execution.
     *
     * @throws Exception if there is a problem querying for the names of the dependant services.
     */
    public void startDependantServices(ExecutionContext executionContext) throws Exception {
        ServicesHelper servicesHelper = ServicesHelper.getInstance();

        List<String> dependentServiceNames = servicesHelper.getDependingServiceNames(getArServiceName());
        Log.getInstance().logInfoMessage(this, "Starting dependant services " +
                dependentServiceNames, null);
        if (null != dependentServiceNames) {
            // Failures are collected so that every dependent still gets a start attempt. A single
            // exception listing all of them is thrown afterwards.
            List<String> failures = new ArrayList<String>();
            for (String dependentServiceName : dependentServiceNames) {
                try {
                    startService(executionContext, dependentServiceName);
                } catch (Exception e) {
                    // We don't want one dependent service failure to bomb others
                    failures.add(dependentServiceName + " -- " + e.toString());
                }
            }
            if (failures.isEmpty() == false) {
                throw new Exception ("Dependent Services failed to start: " + failures);
            }
        }
    }

    public void startMainService(ExecutionContext executionContext) throws Exception {
        String serviceName = getArServiceName();
        Log.getInstance().logInfoMessage(this, "Starting main services " +
                serviceName, null);
        startService(executionContext, serviceName);
    }

    /**
     * Establish the lifecycle for starting a service.
     *
     * @param executionContext  context for command execution.
     * @param serviceId         name of service to start.
     */
    private void startService(ExecutionContext executionContext, String serviceId) throws Exception {
        // The initial value 1 only shows up in the error log if the first state query throws.
        int state = 1;
        ServicesHelper servicesHelper = ServicesHelper.getInstance();
        long servicesHelperWaitTime = servicesHelper.getWaitTime();
        try {

            servicesHelper.setWaitTime(6000);

            state = servicesHelper.getServiceState(serviceId);
            // States -1, 2 and 4 skip the start without treating it as an error.
            if (state != -1 &&
                    state != 2 &&
                    state != 4) {
                Log.getInstance().logConfigMessage(this, "Current " +
                        serviceId + " state", ServicesHelper.translateState(state));

                int result =  servicesHelper.start(serviceId);
                if (result != 0) {
                    Log.getInstance().logConfigMessage(this, "Starting service " + serviceId + " resulted in return code",
                            Integer.toString(result));
                    state = servicesHelper.getServiceState(serviceId);
                    Log.getInstance().logConfigMessage(this, serviceId +
                            " state", ServicesHelper.translateState(state));
                    // A timeout return code is tolerated; the final state is checked below.
                    if (! servicesHelper.wasReturnCodeATimeout(result)) {
                        throw new Exception("Failed to start service " + serviceId + " return code: " + result);
                    }
                } else {
                    doProcessWaitTime(executionContext, servicesHelper, serviceId, 4);
                }
                // Restored here, or in the catch after an exception.
                servicesHelper.setWaitTime(servicesHelperWaitTime);
                state = servicesHelper.getServiceState(serviceId);
                // State 1 after a start attempt is treated as a failure, including after a
                // tolerated timeout.
                if (state == 1) {
                    throw new Exception("Service returned to stopped state");
                }
                Log.getInstance().logConfigMessage(this, serviceId +
                        ": Final state", ServicesHelper.translateState(state));
            }  else  {
                Log.getInstance().logConfigMessage(this, "Not attempting to start " +
                        serviceId, "State " + ServicesHelper.translateState(state));
            }
        } catch (Exception e) {
            servicesHelper.setWaitTime(servicesHelperWaitTime);
            Log.getInstance().logSevereMessage(this, "Failed to start service " +
                    serviceId, e.getMessage());
            Log.getInstance().logConfigMessage(this, serviceId +
                    ": Error state", ServicesHelper.translateState(state));
            throw e;
        }
    }

    private void doProcessWaitTime(ExecutionContext executionContext, ServicesHelper servicesHelper, String serviceName,
            int serviceState) throws Exception {
    	long totalWaitTime = 0L;
        long adjustedWaitTime = 0L;
        boolean errorFlag = false;
        // Waits in 5 s steps until the state matches or waittime_ is used up, then requires a pid
        // and pings. Exit code 0 ends the wait. Exit code 90 resets the wait, allowing another
        // full waittime_. Any other code waits 5 s more before the next ping, and fails the start
        // once waittime_ is used up.
        try {
            while (true) {
                // Wait for the service to reach the requested state or for the wait time to run out
                if (servicesHelper.getServiceState(serviceName) != serviceState && totalWaitTime < waittime_) {
                    totalWaitTime += 1000 * 5;
                    try {
                        Thread.sleep(1000 * 5);
                    } catch (Exception ex) {
                        // ignore interruption
                    }
                    continue;
                }
                // Adds the wait of each pass, so waits before and after a reset are both counted.
                // It is used only for logging.
                adjustedWaitTime = adjustedWaitTime + totalWaitTime;
                long pid = -1;
                try {
                    pid = servicesHelper.getServicePid(serviceName);
                } catch (IOException ioe) {
                    Log.getInstance().logThrowable(this, "Error received when getting pid of Service", serviceName, ioe);
                }
                // A pid of -1, whether returned or left in place after an IOException, raises the
                // timeout exception.
                if (-1 == pid) {
                    errorFlag = true;
                    break;
                }
                // Ping the AR Server
                ProcessExecutionResult processExecutionResult = RikUtil.ping(executionContext.getConnectionArguments());
                if (processExecutionResult.getExitCode() == 0) {
                    // backend is started and available
                    break;
                }
                if (processExecutionResult.getExitCode() == 90) {
                    // backend not reachable yet: reset the wait time and check again
                    totalWaitTime = 0;
                } else if (totalWaitTime >= waittime_) {
                    errorFlag = true;
                    break;
                } else {
                    totalWaitTime += 1000 * 5;
                    Thread.sleep(1000 * 5);
                }
            }

            if (errorFlag) {
                throw new Exception ("Could not start AR Server in timely manner");
            }

            Log.getInstance().logConfigMessage(this, "Wait state time", Long.toString(adjustedWaitTime));
        }
        catch (Exception e)
        {
            Log.getInstance().logSevereMessage(this, "Failed to execute doProcessWaitTime", null);
            Log.getInstance().logConfigMessage(this, "Wait state time", Long.toString(adjustedWaitTime));
            throw e;
        }
    }

    private boolean isBackendProcessRunning(long servicePid) throws Exception {
        boolean returnFlag = false;
        try {
            SystemProcessHelper serviceProcessHelper = new SystemProcessHelper();
            List<SystemProcess> systemProcesses = serviceProcessHelper.getRunningProcesses();
            if (null != systemProcesses) {
                Iterator iterator = systemProcesses.iterator();
                while (iterator.hasNext()) {
                    SystemProcess systemProcess = (SystemProcess) iterator.next();
                    String systemProcessName = systemProcess.getName().toLowerCase();
                    // check for the "arserver" process
                    if (systemProcessName.contains("arserver")) {
                        // Check the parent PID against the service pid
                        if (Long.parseLong(systemProcess.getPpid()) == servicePid) {
                            returnFlag = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e){
            throw e;
        }
        return returnFlag;
    }

    /**
     * Sets ARServer name.   Warning: must be set prior to first use (ie: init).
     *
     * @param serverName    ARServer name
     */
    public static synchronized void setARServerName(String serverName) {
        // Must be set before init, which builds the registry path from this name.
        WindowsArStateChangeStrategy.serverName = serverName;
    }

    /**
     * Returns ARServer name.
     *
     * @return    ARServer name
     */
    public static synchronized String getARServerName() {
        return serverName;
    }

    /**
     * Sets the Service name for the AR Server.   Warning: must be set prior to first use (ie: init).
     *
     * @param serviceId     ARServer service name
     */
    public static synchronized void setArServiceName(String serviceId) {
        // init overwrites serviceName whenever the registry holds a ServiceName value. Call this
        // after init for the value to take effect.
        WindowsArStateChangeStrategy.serviceName = serviceId;
    }

    /**
     * Returns the Service name for the AR Server.
     *
     * @return    ARServer service name
     */
    public static synchronized String getArServiceName() {
        return serviceName;
    }


    public static synchronized String getARServerHome() {
        return arServerHome;
    }
}
