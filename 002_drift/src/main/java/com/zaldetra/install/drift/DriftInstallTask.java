/*
 * Installs the sunlib.jar plugin library into an AR System server's plugin server from the command
 * line. main prompts for AR credentials into static fields until the login belongs to an
 * administrator, then runs preChecks, which finds the AR home from the environment, checks the
 * Java level and looks up the Drift application record on the server. If these pass, setValue
 * records the working directory, copyFile places the jar in the pluginsvr folder and
 * updatePluginXML registers its path in pluginsvr_config.xml. ar_home must be filled by
 * isARInstalled before later steps build paths from it, and app_home by setValue before copyFile.
 */
package com.zaldetra.install.drift;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.EntryListInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.install.utility.io.FileHelper;
import com.zaldetra.install.utility.io.xml.XMLParser;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.platform.OperatingSystem;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.smbu.install.common.rule.engine.ArServerConnectionArguments;
import com.zaldetra.smbu.install.common.rule.engine.ExecutionContext;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.UnixArStateChangeStrategy;
import com.zaldetra.smbu.install.common.rule.engine.ar.state.change.WindowsArStateChangeStrategy;

import java.io.Console;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the connection settings and both install paths in fields so the steps called by main share
 * them; main uses a single instance for the whole run.
 */
public class DriftInstallTask {

    public DriftInstallTask() {
        super();
    }

    static final Logger logger = Logger.getLogger(DriftInstallTask.class);

    //Drift instance value is hardcoded instead of reading it from any file
    String app_field_id ="400081600";
    /**
     * Form searched by isDriftInstalled, together with the field id in app_field_id and the record
     * id below.
     */
    String appFormName ="SHARE:Application_Properties";
    /**
     * Value the app_field_id field must hold for the Drift record to count as present.
     */
    private static final String application_id ="DS00C04FA081BAYY2_RQhw_9WAHgQG";

    /**
     * Canonical working directory, set by setValue; copyFile reads lib/sunlib.jar under it.
     */
    public String app_home ="";
    /**
     * AR System home, set by isARInstalled from BMC_AR_SYSTEM_HOME; the configuration XML path and
     * every pluginsvr path are built from it, so it stays empty until that check runs.
     */
    public String ar_home  ="";

    /**
     * Static so main can fill them from the console before any instance method connects;
     * getPropValue overwrites them from drift.properties.
     */
    public static String userName ="";
    public static String password ="";
    public static String port     ="";
    public static String arServerName="";
    /**
     * Connection opened by getARServerConnection; isDriftInstalled opens its own local connection
     * instead.
     */
    public ARServerUser context   =null;

    /**
     * This method is used to get the AR_SYSTEM Installation home
     * @return
     */
    public boolean isARInstalled(){
        Map<String, String> env = System.getenv();
        // All variables are walked, rather than fetched by name, so that matching can ignore case;
        // if several names match, the last one the loop reaches is kept unless a blank one returns
        // first.
        for (String envName : env.keySet()) {
            // The variable name is matched ignoring case. A blank or whitespace-only value fails
            // the check, and so does a missing variable.
            if("BMC_AR_SYSTEM_HOME".equalsIgnoreCase(envName)){
                ar_home = env.get(envName);
                logger.info("ar_home===="+ar_home);
                if(ParsingHelper.isNullOrEmpty(ar_home, true)){
                    System.out.println("BMC_AR_SYSTEM_HOME environment variable not set");
                    return false;
                }
            }
        }
        // Reached with an empty value when no variable matched, since ar_home then keeps its empty
        // initial value.
        if(ar_home.isEmpty()){
            System.out.println("BMC_AR_SYSTEM_HOME environment variable not set");
            return false;
        }
        return true;
    }

    public boolean isJava8() {
    	// Starts as true, so a configuration file without a BMC_IS_JAVA8 property passes the
    	// check.
    	boolean javaFlag=true;
    	logger.info("inside is using java8");
    	String fileName = ar_home +File.separator+"ARSystemInstalledConfiguration.xml";
    	File file = null;
    	try{
    		file = new File(fileName);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            //Do not resolve external entities while parsing the configuration
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(file);
            Element docEle = doc.getDocumentElement();
            // Every property element inside every propertyBundle is scanned; if BMC_IS_JAVA8
            // appears more than once, the last value read decides.
            NodeList propertyBundleNodeList = docEle.getElementsByTagName("propertyBundle");
            if (propertyBundleNodeList != null && propertyBundleNodeList.getLength() > 0) {
            	for (int i = 0; i < propertyBundleNodeList.getLength(); i++){
            		Element propertyBundleElement =(Element) propertyBundleNodeList.item(i);
            		NodeList propertyNodeList =  propertyBundleElement.getElementsByTagName("property");
            		if (propertyNodeList != null && propertyNodeList.getLength() > 0) {
            			for (int j = 0; j < propertyNodeList.getLength(); j++){
            				Node propertyNode =propertyNodeList.item(j);
            				if (propertyNode.getNodeType() == Node.ELEMENT_NODE) {
            					Element element = (Element) propertyNode;
            					if("BMC_IS_JAVA8".equalsIgnoreCase(element.getElementsByTagName("name").item(0).getTextContent())){
            						logger.info("BMC_IS_JAVA8=="+element.getElementsByTagName("value").item(0).getTextContent());
            						// Boolean.parseBoolean gives true only for "true" in any
            						// letter case, so any other text, such as "yes", fails the
            						// check.
            						javaFlag = Boolean.parseBoolean(element.getElementsByTagName("value").item(0).getTextContent());
            						logger.info("javaFlag=="+javaFlag);
            					}    
            				}
            			}
            		}
            	}
            }
    	}catch(Exception e){
    		logger.error(e);
    		// When the file is missing or can't be parsed, the running JVM decides instead: the
    		// first three characters of java.version are read as a number, so "1.7.0_80" gives
    		// 1.7, below 1.8, and fails, while "1.8.0_202" gives 1.8 and passes.
    		String jVersion = System.getProperty("java.version");
    		jVersion = jVersion.substring(0,3);
    		Float f = Float.valueOf(jVersion);
    		if(f < 1.8F){
    			javaFlag = false;
    		}
    	}
    	if(!javaFlag){
    		System.out.println("Utility requires Java version 1.8 onwards");
    	}
    	return javaFlag;
    }

    /**
     * This method is used to check Drift present or not
     * @return
     */
    public boolean isDriftInstalled(){
        logger.info("inside isDriftInstalled()");
        ARServerUser context = null;
        try
        {
            // Uses the static credentials and a local connection, which the finally block logs out
            // on every path, including the early returns.
            context = new ARServerUser(userName, password, null, arServerName, Integer.parseInt(port));
            // Builds an AR qualification comparing the field whose id is app_field_id with
            // application_id; the field id goes in single quotes and the value in double quotes.
            String qualification = " '" + app_field_id + "'" + " = \"" + application_id + "\"";
            QualifierInfo qualInfo = context.parseQualification(appFormName, qualification);
            // Any matching entry counts as installed; a connection or query failure is logged and
            // reported as false.
            List<EntryListInfo> entryList = context.getListEntry( appFormName, qualInfo, 0, 0, null, null, false, null);
            if(entryList.size()>0){
                return true;
            }else{
                System.out.println("Drift instance not found");
            }
        }catch(Exception e){
            logger.info(e);
            return false;
        }finally{
            if(context != null){
                context.logout();
            }
        }
        return false;
    }

    /**
     * This method is used to for Pre Checks before installing Drift
     * @return
     */
    public boolean preChecks(){
        logger.info("inside preChecks()");
        boolean precheck =false;
        // &= doesn't short-circuit, so all three checks run and print their messages even after
        // one fails; isARInstalled has to run first because isJava8 reads the XML under ar_home.
        precheck =isARInstalled();
        precheck &=isJava8();
        precheck &=isDriftInstalled();
        return precheck;

    }

    /**
     * This method is used to get the values from property file
     */
    public void getPropValue(){
        try{
            logger.info("inside getPropValue()");
            Properties prop = new Properties();
            // Reads drift.properties from the classpath; any failure, a missing resource included,
            // is only logged, and the earlier values stay in place because the assignments come
            // after the load.
            prop.load(getClass().getClassLoader().getResourceAsStream("drift.properties"));
            // getProperty returns null for an absent key, so a missing ar.port leaves port null,
            // which getARServerConnection treats as a failed connection.
            userName = prop.getProperty("ar.userName");
            password = prop.getProperty("ar.password");
            port     = prop.getProperty("ar.port");
            arServerName = prop.getProperty("ar.serverName");
            logger.info("userName===="+userName);
            logger.info("port====="+port);
            logger.info("arServerName===="+arServerName);
            logger.info("End getPropValue()");
        }catch(Exception e){
            logger.error(e);
        }
    }

    /**
     * This method is used to update the pluginsvr_config.xml with sunlib.jar
     * @return whether the file was updated
     */
    public boolean updatePluginXML(){
        String filterName = "JOBMGR.FILTERAPI";
        try{
            logger.info("Inside updatePluginXML()");
            String srcPluginPath = ar_home+File.separator+"pluginsvr"+File.separator+"pluginsvr_config.xml";
            logger.info("srcPluginPath===="+srcPluginPath);

            XMLParser parser = new XMLParser(srcPluginPath);
            //Create New Node
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // This empty document only serves to create the new element, which is then handed to
            // XMLParser for insertion into the real file.
            Document doc =db.newDocument();

            Element pluginpathelement = doc.createElement("pathelement");
            pluginpathelement.setAttribute("type", "location");
            // The text is the jar's path under the plugin server folder, such as
            // <ar_home>/pluginsvr/sunlib.jar, which matches where copyFile puts it.
            pluginpathelement.setTextContent(ar_home+File.separator+"pluginsvr"+File.separator+"sunlib.jar");
            
            // The XPath selects the plugin element whose name child equals JOBMGR.FILTERAPI.
            parser.appendNode("//plugins/plugin[name='" + filterName + "']",pluginpathelement);
            parser.commit();
            
            logger.info("End updatePluginXML()");
            return true;
        }catch(Exception e){
            // A failure while reading, appending or committing is logged and reported as false.
            logger.error(e);
            return false;
        }
    }

    /**
     * This method is used to restart AR Server
     */
    private void restartARServer() {
        try
        {
            logger.info("Inside restartARServer()");
            ArServerConnectionArguments connectionArguments = new ArServerConnectionArguments(userName, password, arServerName, port);
            OperatingSystem os = new OperatingSystem();
            if(connectionArguments!=null){
            	ExecutionContext executionContext = new ExecutionContext();
                executionContext.setConnectionArguments(connectionArguments);
                Thread.sleep(1000);
                // Picks the restart strategy for the host's operating system family; both get the
                // same executionContext carrying the static credentials.
                if(WindowsOperatingSystemFamily.isMember(os)){
                    WindowsArStateChangeStrategy winAR = new WindowsArStateChangeStrategy(600000L);
                    winAR.restart(executionContext);
                }else{
                    UnixArStateChangeStrategy unixAR = new UnixArStateChangeStrategy(600000L);
                    unixAR.restart(executionContext);
                }
            }else{
                logger.warn("Reqiured installation has been done. Not able to make the connection with AR server,  Please restart the AR Server manually");
            }
            logger.info("End restartARServer()");
        } catch (Throwable t) {
            System.out.println("Failed to fetch AR Server Name information");
            logger.error("Failed to fetch AR Server Name information, Please restart the AR Server manually");
        }
    }

    /**
     * This method is used to copy the sunlib.jar from lib directory to
     * plugin server folder.
     * @return
     */
    public boolean copyFile(){
        logger.info("Inside copyFile()");
        boolean driftFlag =true;
        File srcDriftFile = new File(app_home+File.separator+"lib"+File.separator+"sunlib.jar");
        File destPluginFolder = new File(ar_home+File.separator+"pluginsvr"+File.separator);

        logger.info("srcDriftFile===="+srcDriftFile);
        logger.info("destPluginFolder===="+destPluginFolder);

        try {
            //Rename the old sunlib File
            File driftFile = new File(destPluginFolder+File.separator+"sunlib.jar");
            logger.info(destPluginFolder+File.separator+"sunlib.jar");
            if(driftFile.exists()){
                logger.info(driftFile+"  Already exist ");
                // driftFlag turns false when a sunlib.jar already exists, which makes the method
                // return false even after a successful copy, and main then skips updatePluginXML.
                driftFlag = false;
            }
            if(! driftFlag){
                // The existing jar is moved aside as sunlib.jar_bak so the copy below doesn't
                // collide with it.
                driftFile.renameTo(new File(driftFile+"_bak"));
            }
            // Copies from app_home/lib, so setValue must have run first.
            FileHelper.copyFileToDirectory(srcDriftFile, destPluginFolder);

            return driftFlag;
        } catch (Exception e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * This method is used to set the values
     */
    public void setValue(){
        try {
            logger.info("Inside setValue()");
            // The directory the program was started from becomes app_home, with "." and symbolic
            // links resolved by getCanonicalPath.
            File currentDir = new File(new File(".").getAbsolutePath());
            app_home        =currentDir.getCanonicalPath();
            logger.info("app_home======"+app_home);
            logger.info("End setValue()");
        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * This method is used to get the connection from AR server
     * @return
     */
    public boolean getARServerConnection(){
        try{
            logger.info("Inside getARServerConnection()");
            // A null port, as after console input ends, fails without connecting; a non-numeric
            // port makes parseInt throw, which is logged and also gives false.
            if(port==null){
                return false;
            }else{
                context = new ARServerUser(userName,password,"",arServerName,Integer.parseInt(port));
                // Only an administrator login counts as connected, so valid credentials of an
                // ordinary user make main prompt again.
                boolean administrator =context.isAdministrator();
                logger.info("testFlag=="+administrator);
                return administrator;
            }
        }catch(Exception e){
            logger.error(e);
        }
        return false;
    }


    public static void main(String args[]) {
        boolean connected =false;
        DriftInstallTask driftObj = new DriftInstallTask();
        // The prompts repeat until getARServerConnection returns true, which requires the user to
        // be an AR administrator. Without a console, or once its input has ended, the prompts
        // can't be answered and the installation stops.
        while(true){
            try{
                if(connected){break;}
                Console console = System.console();
                console.printf("Enter AR UserName: ");
                userName = console.readLine();
                console.printf("Enter AR Password: ");
                char[] passwordChars = console.readPassword();
                password = new String(passwordChars);
                console.printf("Enter Port Number: ");
                port = console.readLine();
                console.printf("Enter AR Server Host Name: ");
                arServerName =console.readLine();

                logger.info("AR User Name==="+userName);
                logger.info("port===="+port);
                logger.info("Host Name===="+arServerName);
                if(driftObj.getARServerConnection()){
                	connected =true;
                }else{
                	System.out.println("Please enter the valid information");
                }
            }catch(Exception  e){
                logger.error(e);
                System.out.println("No console input to read, Installation Failed");
                return;
            }
        }
        // Logging is set up from log4j.properties in the working directory only after login, so
        // messages logged before this point use whatever configuration log4j had at start.
        PropertyConfigurator.configure("log4j.properties");
        // Each step runs only if the one before succeeded; restarting the server is left to the
        // user, as the success message says.
        if(driftObj.preChecks()){
            driftObj.setValue();
            // When copyFile returns false, nothing is logged here and the run ends without
            // touching pluginsvr_config.xml.
            if(driftObj.copyFile()){
                if(driftObj.updatePluginXML()){
                    logger.info("Installed Successfully, Please restart the AR Server ");
                }else{
                    logger.error( "Installation Failed ");
                }
            }
        }else{
            logger.error( "Installation Failed ");
        }
    }
}
