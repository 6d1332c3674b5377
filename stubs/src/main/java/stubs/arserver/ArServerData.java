package stubs.arserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the AR server itself, which can't be had here: its state is one small
 * java.util.Properties file, read and written by this class for every stand-in (rik, driver,
 * cmdbdriver, cmdbdiag, arsystem and the AR Java API classes).
 * <p>
 * Keys: {@code server.name}, {@code server.running} (true/false), {@code server.logs} (log folder,
 * relative to the file's folder unless absolute), {@code user.<name>.password},
 * {@code user.<name>.admin} (true/false), {@code serverinfo.<number>},
 * {@code app.<guid>.<property>} (Name, Version, Patch, ...), {@code app.<guid>.status},
 * {@code group.form}, {@code entry.<form>.<entryId>.<fieldId>}.
 * <p>
 * The file used: system property {@code ar.server.data}, else environment variable
 * {@code AR_SERVER_DATA}, else {@code arserver.properties} next to the folder or jar holding these
 * classes (stubs/target). A missing file is first copied from the template
 * stubs/arserver/arserver.properties.
 */
public final class ArServerData
{
    private final File file_;
    private final Properties properties_ = new Properties();

    private ArServerData(File file) throws IOException
    {
        file_ = file;
        if (!file.exists())
        {
            File template = new File(classesHome().getParentFile(), "arserver" + File.separator + "arserver.properties");
            if (!template.exists())
            {
                throw new IOException("No AR server data at " + file + " and no template at " + template
                        + "; set AR_SERVER_DATA (or ar.server.data) to a data file");
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(template.toPath(), file.toPath());
        }
        InputStream in = new FileInputStream(file);
        try
        {
            properties_.load(in);
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Reads the AR server data from the file the settings name.
     *
     * @return the data
     * @throws IOException when the file can't be read
     */
    public static ArServerData load() throws IOException
    {
        String setting = System.getProperty("ar.server.data");
        if (setting == null || setting.trim().isEmpty())
        {
            setting = System.getenv("AR_SERVER_DATA");
        }
        if (setting == null || setting.trim().isEmpty())
        {
            return new ArServerData(new File(classesHome(), "arserver.properties"));
        }
        return new ArServerData(new File(setting.trim()));
    }

    /**
     * @return the folder holding the folder or jar these classes come from (stubs/target)
     * @throws IOException when that location can't be told
     */
    private static File classesHome() throws IOException
    {
        try
        {
            return new File(ArServerData.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParentFile();
        }
        catch (java.net.URISyntaxException e)
        {
            throw new IOException(e);
        }
    }

    /**
     * Writes the data back to its file.
     *
     * @throws IOException when the file can't be written
     */
    public void save() throws IOException
    {
        OutputStream out = new FileOutputStream(file_);
        try
        {
            properties_.store(out, "AR server stand-in data (see stubs/arserver/arserver.properties)");
        }
        finally
        {
            out.close();
        }
    }

    /**
     * @param host a server name as given to a tool
     * @return whether it names this server (case-insensitive)
     */
    private boolean isServer(String host)
    {
        return host != null && host.trim().equalsIgnoreCase(properties_.getProperty("server.name", ""));
    }

    /**
     * @return whether the server runs
     */
    private boolean isRunning()
    {
        return Boolean.parseBoolean(properties_.getProperty("server.running"));
    }

    /**
     * @param running whether the server runs from now on
     */
    public void setRunning(boolean running)
    {
        properties_.setProperty("server.running", String.valueOf(running));
    }

    /**
     * Connects a tool to the server, as the AR API does before any call.
     *
     * @param host the server name the tool was given
     * @param user the user name
     * @param password the password, null for none
     * @return 0 when connected, 90 when the server is unknown or not running, 623 when the login
     *         fails
     */
    public int connect(String host, String user, String password)
    {
        return !isServer(host) || !isRunning() ? 90 : login(user, password) == null ? 623 : 0;
    }

    /**
     * @param number 90 or 623, as returned by {@link #connect(String, String, String)}
     * @param host the server name the tool was given
     * @param user the user name
     * @return the text of that connection error
     */
    public static String connectError(int number, String host, String user)
    {
        return number == 90 ? "AR server " + host + " is unknown or not running"
                : "Login of user " + user + " to AR server " + host + " failed";
    }

    /**
     * Checks a login.
     *
     * @param user the user name
     * @param password the password, null for none
     * @return null when the user is unknown or the password wrong, else whether the user is an
     *         administrator
     */
    public Boolean login(String user, String password)
    {
        String stored = user == null ? null : properties_.getProperty("user." + user + ".password");
        if (stored == null || !stored.equals(password == null ? "" : password))
        {
            return null;
        }
        return Boolean.valueOf(properties_.getProperty("user." + user + ".admin"));
    }

    /**
     * @param number a server info number
     * @return its value, or null
     */
    public String getServerInfo(String number)
    {
        return properties_.getProperty("serverinfo." + number);
    }

    /**
     * @param number a server info number
     * @param value its new value
     */
    public void setServerInfo(String number, String value)
    {
        properties_.setProperty("serverinfo." + number, value);
    }

    /**
     * @param guid an application's guid
     * @param name a property name, e.g. Version
     * @param status the status asked for, null for any
     * @return the property's value, or null when the application has no such property or another
     *         status
     */
    public String getAppProperty(String guid, String name, String status)
    {
        String appStatus = properties_.getProperty("app." + guid + ".status", "0");
        return status != null && !status.equals(appStatus) ? null
                : properties_.getProperty("app." + guid + "." + name);
    }

    /**
     * Stores an application property; a new application gets the given status.
     *
     * @param guid an application's guid
     * @param name a property name
     * @param value the value
     * @param status the status of a new application, null for "0"
     */
    public void setAppProperty(String guid, String name, String value, String status)
    {
        if (properties_.getProperty("app." + guid + ".status") == null)
        {
            properties_.setProperty("app." + guid + ".status", status == null ? "0" : status);
        }
        properties_.setProperty("app." + guid + "." + name, value);
    }

    /**
     * @return the name of the group form
     */
    public String getGroupForm()
    {
        return properties_.getProperty("group.form");
    }

    /**
     * @param form the new name of the group form
     */
    public void setGroupForm(String form)
    {
        properties_.setProperty("group.form", form);
    }

    /**
     * @param form a form name
     * @param fieldValues field id to value; every one must match
     * @return the ids of the form's entries that match, sorted
     */
    public List<String> findEntries(String form, Map<String, String> fieldValues)
    {
        TreeSet<String> ids = new TreeSet<String>();
        String prefix = "entry." + form + ".";
        for (String key : properties_.stringPropertyNames())
        {
            if (key.startsWith(prefix) && key.indexOf('.', prefix.length()) > 0)
            {
                ids.add(key.substring(prefix.length(), key.indexOf('.', prefix.length())));
            }
        }
        List<String> matches = new ArrayList<String>();
        for (String id : ids)
        {
            boolean match = true;
            for (Map.Entry<String, String> fieldValue : fieldValues.entrySet())
            {
                match &= fieldValue.getValue().equals(getEntryField(form, id, fieldValue.getKey()));
            }
            if (match)
            {
                matches.add(id);
            }
        }
        return matches;
    }

    /**
     * @param form a form name
     * @param entryId an entry id
     * @param fieldId a field id
     * @return the field's value, or null
     */
    public String getEntryField(String form, String entryId, String fieldId)
    {
        return properties_.getProperty("entry." + form + "." + entryId + "." + fieldId);
    }

    /**
     * Sets one field of an entry, creating the entry when needed.
     *
     * @param form a form name
     * @param entryId an entry id
     * @param fieldId a field id
     * @param value the value
     */
    public void setEntryField(String form, String entryId, String fieldId, String value)
    {
        properties_.setProperty("entry." + form + "." + entryId + "." + fieldId, value);
    }

    /**
     * Deletes an entry.
     *
     * @param form a form name
     * @param entryId an entry id
     * @return false when there was no such entry
     */
    public boolean deleteEntry(String form, String entryId)
    {
        boolean found = false;
        String prefix = "entry." + form + "." + entryId + ".";
        for (String key : properties_.stringPropertyNames())
        {
            if (key.startsWith(prefix))
            {
                properties_.remove(key);
                found = true;
            }
        }
        return found;
    }

    /**
     * @return the server's log folder (arerror.log, cmdbengdebug.log)
     */
    public File getLogFolder()
    {
        File logs = new File(properties_.getProperty("server.logs", "Logs"));
        return logs.isAbsolute() ? logs : new File(file_.getAbsoluteFile().getParentFile(), logs.getPath());
    }

    /**
     * Appends a line to a log in the server's log folder.
     *
     * @param logName e.g. arerror.log
     * @param line the line
     * @throws IOException when the log can't be written
     */
    public void appendLog(String logName, String line) throws IOException
    {
        getLogFolder().mkdirs();
        PrintWriter writer = new PrintWriter(new FileWriter(new File(getLogFolder(), logName), true));
        try
        {
            writer.println(line);
        }
        finally
        {
            writer.close();
        }
    }

    /**
     * Marks the server running or stopped, for the arsystem script: {@code running true|false}.
     *
     * @param args "running" and true or false
     * @throws IOException when the data can't be read or written
     */
    public static void main(String[] args) throws IOException
    {
        if (args.length != 2 || !"running".equals(args[0]))
        {
            System.err.println("usage: ArServerData running true|false");
            System.exit(2);
        }
        ArServerData data = load();
        data.setRunning(Boolean.parseBoolean(args[1]));
        data.save();
    }
}
