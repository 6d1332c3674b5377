package com.zaldetra.smbu.install.common.rule.engine.ar.state.change;

import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.install.utility.platform.BaseService;
import com.zaldetra.install.utility.platform.FileSystemHelper;
import com.zaldetra.install.utility.platform.PlatformException;
import com.zaldetra.install.utility.platform.unix.UnixOperatingSystemFamily;
import com.zaldetra.install.utility.platform.unix.aix.AIXOperatingSystemFamily;
import com.zaldetra.install.utility.platform.unix.linux.LinuxOperatingSystemFamily;
import com.zaldetra.install.utility.platform.unix.solaris.SolarisOperatingSystemFamily;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.install.utility.platform.windows.services.ServicesHelper;
import com.zaldetra.install.utility.processhelper.InteractiveProcessHelper;
import com.zaldetra.install.utility.processhelper.ProcessListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to add, start, stop, restart and remove AR System as a service.
 * 
 * This class knows platform specifics and has both command line based script calling and OS API calls. 
 * 
 */
public class ARServerServiceHelper extends BaseService {

    /**
     * This is the handler which listens to the outputs from the started process.
     */
    private ProcessListener processListener;

    /**
     * AR server service script file.
     */
    private File script_;

    /**
     * C'tor
     * 
     * @param serviceName Service name.
     * @param script AR server service script file.
     */
    public ARServerServiceHelper(String serviceName, File script) {
        // serviceName names the Windows service and the /etc/init.d entry and rc files on Unix.
        // The directory holding script_ also receives the generated wrapper scripts.
        super(serviceName);
        script_ = script;
    }

    /**
     * Installs the AR server as a service.
     */
    public int install() throws Exception {
        // On Windows the result is sc's exit code. On Solaris and Linux it is 0 when every file
        // step succeeded and -1 when any failed. Platforms other than Windows, Solaris and Linux
        // get a PlatformException.
        int result = 1; // Error
        String serviceName = getServiceName();

        if (WindowsOperatingSystemFamily.isMember(os_)) { // Windows service installation.

        	ServicesHelper svcHelper = ServicesHelper.getInstance(); 
        	result = svcHelper.createService(
        			serviceName, 
        			serviceName, 
        			983551, // SERVICE_ALL_ACCESS
        			16, // SERVICE_WIN32_OWN_PROCESS
        			"auto",
        			"normal",
        			script_.getPath(),
        			null,
        			getDependsOnService(),
        			null,
        			null,
        			null
        			);
        	
        } else if (SolarisOperatingSystemFamily.isMember(os_)) { // Solaris service installation.

            // Solaris gets K02 kill scripts in rcS, rc0, rc1 and rc2, and an S98 start script only
            // in rc3. uninstall builds the same six paths, so both lists must change together.
            File service = new File("/etc/init.d/" + serviceName);
            File rcS = new File("/etc/rcS.d/K02" + serviceName);
            File rc0 = new File("/etc/rc0.d/K02" + serviceName);
            File rc1 = new File("/etc/rc1.d/K02" + serviceName);
            File rc2 = new File("/etc/rc2.d/K02" + serviceName);
            File rc3 = new File("/etc/rc3.d/S98" + serviceName);

            // The init.d copy must exist first, because every rc entry below is copied from it
            // rather than from script_.
            FileHelper.copyFile(script_, service);

            FileSystemHelper fileSystemHelper = new FileSystemHelper();

            // Results are combined with &=, which does not short-circuit, so every later copy is
            // still made executable after one fails.
            boolean ret = fileSystemHelper.allowExecute(service);

            FileHelper.copyFile(service, rcS);
            ret &= fileSystemHelper.allowExecute(rcS);

            FileHelper.copyFile(service, rc0);
            ret &= fileSystemHelper.allowExecute(rc0);

            FileHelper.copyFile(service, rc1);
            ret &= fileSystemHelper.allowExecute(rc1);

            FileHelper.copyFile(service, rc2);
            ret &= fileSystemHelper.allowExecute(rc2);

            FileHelper.copyFile(service, rc3);
            ret &= fileSystemHelper.allowExecute(rc3);

            if (ret) {
                result = 0;
            } else {
                result = -1;
            }
        } else if (LinuxOperatingSystemFamily.isMember(os_)) { // Linux service installation.

            // Linux gets K02 kill links in runlevels 0, 1 and 6 and S98 start links in runlevels 2
            // to 5. uninstall deletes exactly these paths.
            File service = new File("/etc/init.d/" + serviceName);
            File rc0 = new File("/etc/rc0.d/K02" + serviceName);
            File rc1 = new File("/etc/rc1.d/K02" + serviceName);
            File rc2 = new File("/etc/rc2.d/S98" + serviceName);
            File rc3 = new File("/etc/rc3.d/S98" + serviceName);
            File rc4 = new File("/etc/rc4.d/S98" + serviceName);
            File rc5 = new File("/etc/rc5.d/S98" + serviceName);
            File rc6 = new File("/etc/rc6.d/K02" + serviceName);

            FileHelper.copyFile(script_, service);

            FileSystemHelper fileSystemHelper = new FileSystemHelper();

            boolean ret = fileSystemHelper.allowExecute(service);

            // These are links to the init.d file rather than copies, so that file must be in place
            // first. Every createLink is attempted even after one returns false.
            ret &= fileSystemHelper.createLink(service, rc0);
            ret &= fileSystemHelper.createLink(service, rc1);
            ret &= fileSystemHelper.createLink(service, rc2);
            ret &= fileSystemHelper.createLink(service, rc3);
            ret &= fileSystemHelper.createLink(service, rc4);
            ret &= fileSystemHelper.createLink(service, rc5);
            ret &= fileSystemHelper.createLink(service, rc6);

            if (ret) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            throw new PlatformException("Unsupported platform.");
        }

        return result;
    }

    /**
     * @see com.zaldetra.install.utility.platform.BaseService#start()
     */
    public int start() throws Exception {

        // 1 is returned unchanged when os_ is neither Windows nor Unix; unlike install, no
        // exception is thrown.
        int result = 1;

        if (WindowsOperatingSystemFamily.isMember(os_)) { // Start Windows service.

            result = super.start();
        } else if (UnixOperatingSystemFamily.isMember(os_)) { // Start Unix service.

            // On Unix a wrapper script is written next to script_ and run instead, so the start
            // call's standard output is appended to Logs/arStart.log.
            String arsystemScript = script_.getPath();

            String parentPath = new File(arsystemScript).getParent();

            File arServiceFile = new File(parentPath, "arStart.sh");
            // The wrapper is rebuilt on every call, and removing the old one keeps earlier
            // contents out of the new script.
            if(arServiceFile.exists()){
            	arServiceFile.delete();
            }
            

            // build the AR System Logs directory location
            String logDir = arsystemScript.substring(0, arsystemScript
                    .lastIndexOf("bin"))
                    + "Logs";
            // create log directory if it does not exist!
            File logFolder = new File(logDir);
            // logDir is cut at the last "bin": "/opt/ar/bin/arsystem" gives "/opt/ar/Logs". A path
            // with no "bin" makes lastIndexOf return -1, and substring then throws
            // StringIndexOutOfBoundsException.
            if (!logFolder.exists()) {
                FileHelper.createDirectory(logFolder);
            }

            // create the arStart.sh script
            FileHelper.writeStringToFile("#!/bin/sh", arServiceFile);

            // AIX ARSystem runs in 32-bit mode by default which prohibits the ARS to use extra memory.
            // Only on AIX - increase the ulimit.
            if (AIXOperatingSystemFamily.isMember(os_)) {
                // These lines must come before the start call so the started server inherits the
                // raised limits.
                FileHelper.appendLine(arServiceFile, "ulimit -d unlimited");
                FileHelper.appendLine(arServiceFile, "ulimit -c unlimited");
            }

            // call the AR System service script with start parameter and write
            // to log file!
            FileHelper.appendLine(arServiceFile, arsystemScript
                    + " start >> " + logDir + "/arStart.log");
            // The start call's exit code is kept, and the script exits with it below.
            FileHelper.appendLine(arServiceFile, "rc=$?");

            // Only on AIX - print out the current ulimit.
            if (AIXOperatingSystemFamily.isMember(os_)) {
                FileHelper.appendLine(arServiceFile, arsystemScript
                        + " env ulimit -a >> " + logDir + "/arStart.log");
            }
            FileHelper.appendLine(arServiceFile, "exit $rc");

            // allow the script to be executed
            FileSystemHelper fileSystemHelper = new FileSystemHelper();
            // The wrapper is run directly rather than through sh, so it needs the execute bit. The
            // returned flag is not checked.
            fileSystemHelper.allowExecute(arServiceFile);

            // prepare command array for the start process
            List<String> command = new ArrayList<String>();

            command.add(parentPath + "/arStart.sh");

            // Create a process helper instance, it internally uses system
            // process builder to run the script.
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(
                    getProcessListener(), command);
            // Only InterruptedException maps to -1; any other exception from execute or exitValue
            // reaches the caller.
            try {

                // 10 minutes timeout.
                interactiveProcessHelper.setTimeout(10 * 60 * 1000);

                // start AR System! This should run with the specified timeout,
                // then return the exit code!
                interactiveProcessHelper.execute();

                // get the exit value!
                result = interactiveProcessHelper.exitValue();
            } catch (InterruptedException ie) {
                return -1; // something went wrong!!!
            }
        }

        return result;
    }

    /**
     * @see com.zaldetra.install.utility.platform.BaseService#stop()
     */
    public int stop() throws Exception {

        // Unlike start and restart, Unix stop calls script_ directly with "stop". No log file is
        // written, and the exit code is the script's own.
        int result = 1;

        if (WindowsOperatingSystemFamily.isMember(os_)) { // Stop Windows service.

            result = super.stop();
        } else if (UnixOperatingSystemFamily.isMember(os_)) { // Stop Unix service.

            // prepare command array for the stop process
            List<String> command = new ArrayList<String>();
            command.add(script_.getPath());
            command.add("stop");

            // Create a process helper instance, it internally uses system
            // process builder to run the script.
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(
                    getProcessListener(), command);
            // As in start, only InterruptedException becomes -1.
            try {

                // 10 minutes timeout.
                interactiveProcessHelper.setTimeout(10 * 60 * 1000);

                // stop AR System! This should run with the specified timeout,
                // then return the exit code!
                interactiveProcessHelper.execute();

                // get the exit value!
                result = interactiveProcessHelper.exitValue();
            } catch (InterruptedException ie) {
                return -1; // something went wrong!!!
            }
        }

        return result;
    }

    /**
     * Restarts the AR server service.
     */
    public int restart() throws Exception {

        int result = 1;

        if (WindowsOperatingSystemFamily.isMember(os_)) { // Restart Windows service.

            // start runs only after stop returned 0; otherwise stop's code is returned.
            result = super.stop();

            if (result == 0) {
                result = super.start();
            }
        } else if (UnixOperatingSystemFamily.isMember(os_)) { // Restart Unix service.

            // Builds arRestart.sh the same way start builds arStart.sh, logging to
            // Logs/arRestart.log.
            String arsystemScript = script_.getPath();

            String parentPath = new File(arsystemScript).getParent();

            File arServiceFile = new File(parentPath, "arRestart.sh");
            if(arServiceFile.exists()){
            	arServiceFile.delete();
            }
            
            // build the AR System Logs directory location
            String logDir = arsystemScript.substring(0, arsystemScript
                    .lastIndexOf("bin"))
                    + "Logs";
            // create log directory if it does not exist!
            File logFolder = new File(logDir);
            if (!logFolder.exists()) {
                FileHelper.createDirectory(logFolder);
            }

            // create the arRestart.sh script
            FileHelper.writeStringToFile("#!/bin/sh", arServiceFile);

            // AIX ARSystem runs in 32-bit mode by default which prohibits the ARS to use extra memory.
            // Only on AIX - increase the ulimit.
            if (AIXOperatingSystemFamily.isMember(os_)) {
                FileHelper.appendLine(arServiceFile, "ulimit -d unlimited");
                FileHelper.appendLine(arServiceFile, "ulimit -c unlimited");
            }

            // call the AR System service script with restart parameter and
            // write
            // to log file!
            FileHelper.appendLine(arServiceFile, arsystemScript
                    + " restart >> " + logDir + "/arRestart.log");
            FileHelper.appendLine(arServiceFile, "rc=$?");

            // Only on AIX - print out the current ulimit.
            if (AIXOperatingSystemFamily.isMember(os_)) {
                FileHelper.appendLine(arServiceFile, arsystemScript
                        + " env ulimit -a >> " + logDir + "/arRestart.log");
            }

            // exit the arRestart script with the restart call's exit code
            FileHelper.appendLine(arServiceFile, "exit $rc");

            // allow the script to be executed
            FileSystemHelper fileSystemHelper = new FileSystemHelper();
            fileSystemHelper.allowExecute(arServiceFile);

            // prepare command array for the restart process
            List<String> command = new ArrayList<String>();

            command.add(parentPath + "/arRestart.sh");

            // Create a process helper instance, it internally uses system
            // process builder to run the script.
            InteractiveProcessHelper interactiveProcessHelper = new InteractiveProcessHelper(
                    getProcessListener(), command);
            // The wrapper exits with the restart call's exit code, so that is the value read here.
            try {

                // 10 minutes timeout.
                interactiveProcessHelper.setTimeout(10 * 60 * 1000);

                // restart AR System! This should run with the specified timeout,
                // then return the exit code!
                interactiveProcessHelper.execute();

                // get the exit value!
                result = interactiveProcessHelper.exitValue();
            } catch (InterruptedException ie) {
                return -1; // something went wrong!!!
            }
        }

        return result;
    }

    /**
     * Removes the AR server service.
     */
    public int uninstall() throws Exception {
        // Windows gives sc's exit code, Solaris and Linux 0 or -1; other platforms get a
        // PlatformException.
        int result = 1;
        String serviceName = getServiceName();

        if (WindowsOperatingSystemFamily.isMember(os_)) {
            
            ServicesHelper servicesHelper = ServicesHelper.getInstance();
            result = servicesHelper.delete(getServiceName());
        	
        } else if (SolarisOperatingSystemFamily.isMember(os_)) { // Solaris service uninstallation.

            File service = new File("/etc/init.d/" + serviceName);
            File rcS = new File("/etc/rcS.d/K02" + serviceName);
            File rc0 = new File("/etc/rc0.d/K02" + serviceName);
            File rc1 = new File("/etc/rc1.d/K02" + serviceName);
            File rc2 = new File("/etc/rc2.d/K02" + serviceName);
            File rc3 = new File("/etc/rc3.d/S98" + serviceName);

            // Missing files are skipped and count as success, so removing an already removed
            // service still returns 0.
            boolean ret = true;

            // service startup and shutdown scripts delete
            if (service.exists()) {
                ret = service.delete();
            }

            // rcS.d directory script delete
            if (rcS.exists()) {
                ret &= rcS.delete();
            }

            // rc0.d directory script delete
            if (rc0.exists()) {
                ret &= rc0.delete();
            }

            // rc1.d directory script delete
            if (rc1.exists()) {
                ret &= rc1.delete();
            }

            // rc2.d directory script delete
            if (rc2.exists()) {
                ret &= rc2.delete();
            }

            // rc3.d directory script delete
            if (rc3.exists()) {
                ret &= rc3.delete();
            }

            if (ret) {
                result = 0;
            } else {
                result = -1;
            }
        } else if (LinuxOperatingSystemFamily.isMember(os_)) { // Linux service uninstallation.

            File service = new File("/etc/init.d/" + serviceName);
            File rc0 = new File("/etc/rc0.d/K02" + serviceName);
            File rc1 = new File("/etc/rc1.d/K02" + serviceName);
            File rc2 = new File("/etc/rc2.d/S98" + serviceName);
            File rc3 = new File("/etc/rc3.d/S98" + serviceName);
            File rc4 = new File("/etc/rc4.d/S98" + serviceName);
            File rc5 = new File("/etc/rc5.d/S98" + serviceName);
            File rc6 = new File("/etc/rc6.d/K02" + serviceName);

            // Every delete is attempted and counted with no exists check, so any path already gone
            // makes the result -1.
            boolean ret = service.delete();

            ret &= rc0.delete();
            ret &= rc1.delete();
            ret &= rc2.delete();
            ret &= rc3.delete();
            ret &= rc4.delete();
            ret &= rc5.delete();
            ret &= rc6.delete();

            if (ret) {
                result = 0;
            } else {
                result = -1;
            }
        } else {
            throw new PlatformException("Unsupported platform.");
        }

        return result;
    }

    /**
     * Get the process listener instance for getting the process output.
     * 
     * @return Process listener instance for intercepting console output.
     */
    public ProcessListener getProcessListener() {
        // Null unless setProcessListener was called; the value is passed to each
        // InteractiveProcessHelper.
        return processListener;
    }

    /**
     * Set the process listener instance for getting the process output.
     * 
     * @param processListener
     *            Process listener instance for intercepting console output.
     */
    public void setProcessListener(ProcessListener processListener) {
        this.processListener = processListener;
    }

	/**
	 * @return the dependsOnService
	 */
	public List<String> getDependsOnService() {
		// Null until setDependsOnService is called; install passes it to createService as the
		// dependency list.
		return dependsOnService_;
	}

	/**
	 * @param dependsOnService the dependsOnService to set
	 */
	public void setDependsOnService(List<String> dependsOnService) {
		this.dependsOnService_ = dependsOnService;
	}

	private List<String> dependsOnService_ = null;

}
