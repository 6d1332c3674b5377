package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.SystemProperties;
import com.zaldetra.install.utility.logging.Log;
import com.zaldetra.install.utility.platform.SystemProcess;
import com.zaldetra.install.utility.platform.SystemProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;
import com.zaldetra.install.utility.time.StopWatch;
import com.zaldetra.smbu.install.common.rule.engine.CommandExecutionException;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ProcessExecutionResult;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Strategy for changing the state of an AR Server on Unix systems.
 *
 * Class implements an arstop,arstart based strategy for changing the state of
 * a Server running on a Unix/Linux operating system.
 *
 * The class must be configured prior to use by setting the following properties
 * <ul>
 * <li> ARServerHome
 * <li> ServerName
 * <li> ARStopConsoleRedirectFileName
 * <li> ARStartConsoleRedirectFileName
 * <li> ARRestartConsoleRedirectFileName
 * </ul>
 */
public final class UnixArStateChangeStrategy implements ArStateChangeStrategy {

    /**
     * All settings are static, so every instance shares them and each setter changes the
     * configuration for the whole process.
     */
    private static String arSystemHome = null; // Install location of foundation components
    private static String arServerHome = null;
    private static String serverName = null;

    private static String arStopConsoleRedirectFileName = null;
    private static String arStartConsoleRedirectFileName = null;
    private static String arRestartConsoleRedirectFileName = null;
    private static boolean hasBeenInitialized = false;
    private static long waitTime;

    /**
     * Constructor.
     *
     * @param waitTime    max time to wait for backend to come up (in ms)
     */
    public UnixArStateChangeStrategy(long waitTime) {
        // waitTime is static, so constructing a new instance replaces the limit used by every
        // existing instance as well.
        UnixArStateChangeStrategy.waitTime = waitTime;
    }

    /**
     * Initialize static parameters. Must be called prior to first use of
     * strategy.
     */
    public static void init() throws CommandExecutionException {
        // Only sets the flag; the locations and names come from the static setters. Until init is
        // called, start, stop and restart all throw CommandExecutionException.
        hasBeenInitialized = true;
    }

    @Override
    public void restart(ExecutionContext executionContext) throws CommandExecutionException {
        // Every failure, including exceptions that were already logged and rethrown, reaches the
        // caller wrapped in a CommandExecutionException.
        try {
            restartService(executionContext);
        }  catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void stop(ExecutionContext executionContext) throws CommandExecutionException {
        try {
            stopService(executionContext);
        }  catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    @Override
    public void start(ExecutionContext executionContext) throws CommandExecutionException {
        try {
            startService(executionContext);
        }  catch (Exception e) {
            throw new CommandExecutionException(e);
        }
    }

    private void restartService(ExecutionContext executionContext) throws Exception  {
        try {
            // The initialization check comes before any file access, so an uninitialized strategy
            // fails instead of quietly doing nothing.
            if (false == hasBeenInitialized()) {
                throw new CommandExecutionException();
            }
            // A missing arsystem script is logged and the method returns normally, so the caller
            // sees success with no state change. If setARServerHome was never called, the path is
            // null and new File throws NullPointerException.
            if (!new File(getARSystemHome()).exists()) {
                Log.getInstance().logInfoMessage(this, "Service " + getARSystemHome() + " does not exist", null);
                return;
            }
            // The helper runs the arsystem script under the server's bin directory. Each listener
            // from the context is handed to it in order.
            ARServerServiceHelper arServerServiceHelper = new ARServerServiceHelper("arserver", new File(getARSystemHome()));
            for (ProcessListener l : executionContext.getProcessListeners()) {
                arServerServiceHelper.setProcessListener(l);
            }
            Log.getInstance().logInfoMessage(this, "Restarting AR Server service...", null);
            int result = arServerServiceHelper.restart();
            // Both -1 and 0 count as success. Any other result is logged and thrown.
            if (-1 == result || 0 == result) {
                // On a fresh start no ping is made, and success is reported as soon as the script
                // returns.
                if (!executionContext.isFreshARserverServiceStart()) { // Do not ping AR during fresh start
                    // For restart success, check for the backend availibilty
                    if (pingARServerWhileStarting(executionContext)) {
                        Log.getInstance().logInfoMessage(this, "Restarted AR Server service", null);
                    }
                }
            } else {
                Log.getInstance().logInfoMessage(this, "Unable to restart AR Server service " + getServerName(), null);
                throw new CommandExecutionException("Unable to restart AR Server service " + getServerName());
            }
        } catch (Exception e) {
            Log.getInstance().logSevereMessage(this, "Failed to restart service " + getServerName(), e.getMessage());
            throw e;
        }
    }

    private void startService(ExecutionContext executionContext) throws Exception {
        try {
            if (false == hasBeenInitialized()) {
                throw new CommandExecutionException();
            }
            if (!new File(getARSystemHome()).exists()) {
                Log.getInstance().logInfoMessage(this, "Service " + getARSystemHome() + " does not exist", null);
                return;
            }
            ARServerServiceHelper arServerServiceHelper = new ARServerServiceHelper("arserver", new File(getARSystemHome()));
            for (ProcessListener l : executionContext.getProcessListeners()) {
                arServerServiceHelper.setProcessListener(l);
            }
            Log.getInstance().logInfoMessage(this, "Starting AR Server service...", null);
            int result = arServerServiceHelper.start();
            if (-1 == result || 0 == result) {
                if (!executionContext.isFreshARserverServiceStart())  { // Do not ping AR during fresh start
                    // For start success, check for the backend availability
                    if (pingARServerWhileStarting(executionContext)) {
                        Log.getInstance().logInfoMessage(this, "Started AR Server service", null);
                    }
                }
            } else {
                Log.getInstance().logInfoMessage(this, "Unable to start AR Server service " + getServerName(), null);
                throw new CommandExecutionException("Unable to start AR Server service " + getServerName());
            }
        }  catch (Exception e) {
            Log.getInstance().logSevereMessage(this, "Failed to start service " + getServerName(), e.getMessage());
            throw e;
        }
    }

    /**
     * Stop the AR Server using its native command line.
     *
     * @param executionContext   containing appropriate processListeners etc.
     * @throws Exception
     */

    private void stopService(ExecutionContext executionContext) throws Exception {
        try {
            if (false == hasBeenInitialized()) {
                throw new CommandExecutionException();
            }
            if (!new File(getARSystemHome()).exists()) {
                Log.getInstance().logInfoMessage(this, "Service " + getARSystemHome() + " does not exist", null);
                return;
            }
            ARServerServiceHelper arServerServiceHelper = new ARServerServiceHelper("arserver", new File(getARSystemHome()));
            for (ProcessListener l : executionContext.getProcessListeners()) {
                arServerServiceHelper.setProcessListener(l);
            }
            Log.getInstance().logInfoMessage(this, "Stopping AR Server service...", null);
            int result = arServerServiceHelper.stop();
            if (-1 == result || 0 == result) {
                if (!executionContext.isFreshARserverServiceStart())  { // Do not ping AR during fresh start
                    // Returns false if exit code 90 never appears within waitTime, and the stop
                    // has then failed.
                    if (pingARServerWhileStopping(executionContext)) {
                        Log.getInstance().logInfoMessage(this, "Stopped AR Server service", null);
                    } else {
                        throw new Exception("Could not stop AR Server in timely manner");
                    }
                }
            } else {
                Log.getInstance().logInfoMessage(this, "Unable to stop AR Server service " + getServerName(), null);
                throw new CommandExecutionException("Unable to stop AR Server service " + getServerName());
            }
        }  catch (Exception e) {
            Log.getInstance().logSevereMessage(this, "Failed to stop service", getServerName());
            throw e;
        }
    }

    /**
     * Check whether AR Server is Stopped , Still AR is running or not
     * @param executionContext
     * @return true, if AR server stopped successfully
     *
     * @throws Exception
     */

    private boolean pingARServerWhileStopping(ExecutionContext executionContext) throws Exception {
        boolean result = false;
        try {
            // Polls every 15 s and counts only sleep time, not time spent pinging. Example: a
            // waitTime of 120000 ms allows up to 8 pings. A waitTime of 0 or less returns false
            // without pinging.
            long totalWaitTime = 0L;
            // Now wait for the backend to go down
            while (totalWaitTime < waitTime) {
                // When the fresh-start flag is set, the loop body does nothing. The only caller
                // invokes this method with the flag clear.
                if (!executionContext.isFreshARserverServiceStart()) { // No need to precheck, while Fresh Restart
                    ProcessExecutionResult processExecutionResult = RikUtil.ping(executionContext.getConnectionArguments());
                    // Only exit code 90 ends the wait. Every other code, including 0, keeps
                    // waiting.
                    if (processExecutionResult.getExitCode() == 90) {
                        // backend is stopped
                        result = true;
                        break;
                    } else {
                        totalWaitTime = totalWaitTime + 1000 * 15;
                        Thread.sleep(1000 * 15);
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return result;
    }

    /**
     * Check whether AR Server is started , or not
     * @param executionContext
     * @return true, if AR server started successfully
     *
     */
    private boolean pingARServerWhileStarting(ExecutionContext executionContext) throws Exception {
        // Never returns false. It either returns true after a ping with exit code 0, or throws.
        boolean result = false;
        long adjustedWaitTime = 0L;
        long totalTimeOut = 0L;
        boolean errorFlag = false;
        boolean backendProcessRunningFlag = false;

        try {
            StopWatch sw = new StopWatch();
            boolean startTimeFlag = true;

            // Each round waits up to waitTime for an arserverd process, checking every 15 s. Once
            // the process is seen, the server is pinged, and a non-zero ping starts a new round
            // with a fresh timeout. Rounds repeat while the process is found and the ping fails,
            // until the rounds together have waited waitTime.
            outerloop:
            while (true) {
                startTimeFlag = true;
                totalTimeOut = 0L;
                sw.reset();

                innerloop:
                while (totalTimeOut < waitTime) {
                    if (startTimeFlag) {
                        sw.start();
                        startTimeFlag = false;
                    }
                    // Loops on the stopwatch without sleeping until at least 15000 ms have
                    // accumulated. The measured time, which may be slightly more than 15000 ms, is
                    // what gets added to the totals. Example: a waitTime of 60000 ms gives about 4
                    // process checks per round.
                    long accumulatedTime = sw.getAccumulatedTime();
                    if (accumulatedTime < 15000) {
                        continue;
                    }
                    sw.stop();
                    startTimeFlag = true;
                    totalTimeOut += accumulatedTime;
                    // Never reset between rounds, so it sums the waits across all rounds. It is
                    // logged and ends the rounds once it reaches waitTime.
                    adjustedWaitTime += accumulatedTime;
                    // For above AR backend available wait time, check for the backend process running
                    backendProcessRunningFlag = isBackendProcessRunning();
                    if (backendProcessRunningFlag) {
                        // backendprocess is running
                        break innerloop;
                    }
                }

                // With a waitTime of 0 or less the inner loop never runs, so the first round
                // throws at once.
                if (!backendProcessRunningFlag) {
                    // backend process is not running, even after timeout
                    errorFlag = true;
                    break outerloop;
                }
                // check the AR availability
                ProcessExecutionResult processExecutionResult = RikUtil.ping(executionContext.getConnectionArguments());
                // Only exit code 0 counts as available.
                if (processExecutionResult.getExitCode() == 0) {
                    // backend is available
                    result = true;
                    break outerloop;
                }
                if (adjustedWaitTime >= waitTime) {
                    // the backend process runs, but the server has not answered in time
                    errorFlag = true;
                    break outerloop;
                }
            } // end of outerloop

            if (errorFlag) {
                throw new Exception ("Could not start AR Server in timely manner");
            }

            Log.getInstance().logConfigMessage(this, "Wait state time", Long.toString(adjustedWaitTime));
        }
        catch (Exception e)
        {
            Log.getInstance().logSevereMessage(this, "Failed to execute pingARServerWhileStarting", null);
            Log.getInstance().logConfigMessage(this, "Wait state time", Long.toString(adjustedWaitTime));
            throw e;
        }
        return result;
    }

    private boolean isBackendProcessRunning() throws Exception {
        boolean returnFlag = false;
        try {
            SystemProcessHelper serviceProcessHelper = new SystemProcessHelper();
            if (serviceProcessHelper != null) {
                List<SystemProcess> systemProcesses = serviceProcessHelper.getRunningProcesses();
                if (systemProcesses != null) {
                    Iterator iterator = systemProcesses.iterator();
                    while (iterator.hasNext()) {
                        SystemProcess systemProcess = (SystemProcess) iterator.next();
                        // The name match is a case-insensitive substring test for arserverd. The
                        // command must contain arServerHome exactly, and the first match ends the
                        // search. If arServerHome is null, String.contains throws
                        // NullPointerException.
                        String systemProcessName = systemProcess.getName().toLowerCase();
                        // check for the "arserverd"
                        if (systemProcessName.contains("arserverd")) {
                            // Check for the "arserverd" command contains serverhome or not ?
                            if (systemProcess.getCommand().contains(arServerHome)) {
                                returnFlag = true;
                                break;
                            }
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
     * Returns whether strategy has been initialized.
     *
     * @return    true if strategy has been initialized
     */
    private static boolean hasBeenInitialized() {
        return hasBeenInitialized;
    }

    /**
     * Set ARServer location.
     *
     * @param location    ARServer location
     */
    public static synchronized void setARServerHome(String location) {
        // Example: "/opt/ar" gives arSystemHome "/opt/ar/bin/arsystem". A trailing separator is
        // kept as given, so "/opt/ar/" gives "/opt/ar//bin/arsystem".
        String fs = SystemProperties.getFileSeparator();
        arServerHome = location;
        arSystemHome = location + fs + "bin" + fs + "arsystem";
    }

    /**
     * Returns ARServer Home location.
     *
     * @return    ARServer Home Location.
     */
    public static synchronized String getARServerHome() {
        return arServerHome;
    }

    private static synchronized String getARSystemHome() {
        return arSystemHome;
    }

    /**
     * Sets ARServer name.
     *
     * @param name    ARServer name
     */
    public static synchronized void setServerName(String name) {
        serverName = name;
    }

    /**
     * Returns ARServer name.
     *
     * @return    ARServer name
     */
    public static synchronized String getServerName() {
        return serverName;
    }

    /**
     * Set redirect file history name when arstop is called. Relative names are
     * relative to working directory <i>arserver</i>.
     *
     * @param FileName    History file name
     */
    public static synchronized void setARStopConsoleRedirectFileName(String FileName) {
        arStopConsoleRedirectFileName = FileName;
    }

    /**
     * Returns redirect history file name (if any) used when arstop is called.
     * Relative names are relative to working directory <i>arserver</i>.
     *
     * @return    History file name
     */
    public static synchronized String getARStopConsoleRedirectFileName() {
        return arStopConsoleRedirectFileName;
    }

    /**
     * Set redirect file history name when arstart is called. Relative names are
     * relative to working directory <i>arserver</i>.
     *
     * @param FileName    History file name
     */
    public static synchronized void setARStartConsoleRedirectFileName(String FileName) {
        arStartConsoleRedirectFileName = FileName;
    }

    /**
     * Returns redirect history file name (if any) used when arstart is called.
     * Relative names are relative to working directory <i>arserver</i>.
     *
     * @return    History file name
     */
    public static synchronized String getARStartConsoleRedirectFileName() {
        return arStartConsoleRedirectFileName;
    }

    /**
     * Set redirect file history name when arsrestart is called. Relative names are
     * relative to working directory <i>arserver</i>.
     *
     * @param FileName    History file name
     */
    public static synchronized void setARRestartConsoleRedirectFileName(String FileName) {
        arRestartConsoleRedirectFileName = FileName;
    }

    /**
     * Returns redirect history file name (if any) used when arrestart is called.
     * Relative names are relative to working directory <i>arserver</i>.
     *
     * @return    History file name
     */
    public static synchronized String getARRestartConsoleRedirectFileName() {
        return arRestartConsoleRedirectFileName;
    }

    /**
     * Returns redirect history file name (if any) used when arrestart is called. Relative names are relative to working
     * directory <i>arserver</i>.
     *
     * @return    History file name
     */
    public static synchronized String getARRestrtConsoleRedirectFileName() {
        return arRestartConsoleRedirectFileName;
    }

}
