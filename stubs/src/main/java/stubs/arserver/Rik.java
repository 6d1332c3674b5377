package stubs.arserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the AR server's rik tool, which can't be had here: the work of one rik sub-command
 * on the AR server data ({@link ArServerData}), shared by the rik executable (stubs/bin/rik runs
 * {@link #main(String[])}) and the RIK Java API commands.
 * <p>
 * Every sub-command first connects: -x must name the server, the server must run (else 90) and
 * -u / -p must log in (else 1). Then: ping and veradmin do nothing more; appinfo -f guid -i name
 * [-s status] with -o get (or no -o) gives the value, 10 when there is none, and with another -o
 * stores -m as the value; getsvrinfo -o N writes "server info param (N) value (V)" to
 * &lt;-l&gt;/Logs/getsvrinfo.result; setsvrinfo -o N -v V; getgroup logs "Writing group-like form
 * name (X)"; updategrp -f form makes that the group form; grpcnflct -m id -f name -o type fails
 * when a group of the group form has that id with another name or type, or that name with
 * another id; delete -f file needs the file; any other sub-command is accepted as done.
 * <p>
 * Log lines ([ERROR] / [WARNING] lines, info lines, and last "RikMain- Returning N for
 * sub-command") go to &lt;-l&gt;/Logs/&lt;-n&gt; (appended with -L) and, unless -C without -c, to
 * the console after the appinfo value.
 */
public final class Rik
{
    private final String subCommand_;
    private final Function<Character, String> options_;
    private final List<String> lines_ = new ArrayList<String>();
    private String value_;

    /**
     * @param subCommand the rik sub-command, e.g. appinfo
     * @param options the value of each option letter, null when not given ("true" for a switch)
     */
    public Rik(String subCommand, Function<Character, String> options)
    {
        subCommand_ = subCommand;
        options_ = options;
    }

    /**
     * Runs the sub-command and writes its log.
     *
     * @return the return code (what rik exits with)
     */
    public int run()
    {
        int code;
        try
        {
            code = execute();
        }
        catch (IOException e)
        {
            code = error(1, e.getMessage());
        }
        lines_.add("RikMain- Returning " + code + " for " + subCommand_);
        if (option('l') != null && option('n') != null)
        {
            try
            {
                File log = new File(option('l'), "Logs" + File.separator + option('n'));
                log.getParentFile().mkdirs();
                PrintWriter writer = new PrintWriter(new FileWriter(log, option('L') != null));
                for (String line : lines_)
                {
                    writer.println(line);
                }
                writer.close();
            }
            catch (IOException e)
            {
                lines_.add("[WARNING] Cannot write the rik log: " + e.getMessage());
            }
        }
        return code;
    }

    /**
     * @return what the sub-command found: the appinfo or getsvrinfo value, the getgroup form name;
     *         null when none
     */
    public String getValue()
    {
        return value_;
    }

    /**
     * @return the log lines of the run
     */
    public List<String> getLines()
    {
        return Collections.unmodifiableList(lines_);
    }

    /**
     * @return whether the log lines go to the console too
     */
    private boolean isConsole()
    {
        return option('c') != null || option('C') == null;
    }

    private int execute() throws IOException
    {
        ArServerData data = ArServerData.load();
        int connect = data.connect(option('x'), option('u'), option('p'));
        if (connect != 0)
        {
            return error(connect == 90 ? 90 : 1, ArServerData.connectError(connect, option('x'), option('u')));
        }
        if ("veradmin".equals(subCommand_))
        {
            lines_.add("AR server " + option('x') + " version " + data.getServerInfo("4"));
        }
        else if ("appinfo".equals(subCommand_))
        {
            return appinfo(data);
        }
        else if ("getsvrinfo".equals(subCommand_))
        {
            if (option('o') == null)
            {
                return error(1, "getsvrinfo needs -o <server info number>");
            }
            value_ = data.getServerInfo(option('o'));
            File result = new File(option('l') == null ? "." : option('l'), "Logs" + File.separator
                    + "getsvrinfo.result");
            result.delete();
            if (value_ == null)
            {
                return error(1, "The server has no server info " + option('o'));
            }
            result.getParentFile().mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(result));
            writer.println("server info param (" + option('o') + ") value (" + value_ + ")");
            writer.close();
        }
        else if ("setsvrinfo".equals(subCommand_))
        {
            if (option('o') == null || option('v') == null)
            {
                return error(1, "setsvrinfo needs -o <server info number> and -v <value>");
            }
            data.setServerInfo(option('o'), option('v'));
            data.save();
        }
        else if ("getgroup".equals(subCommand_))
        {
            value_ = data.getGroupForm();
            if (value_ == null)
            {
                return error(1, "The server has no group form");
            }
            lines_.add("Writing group-like form name (" + value_ + ")");
        }
        else if ("updategrp".equals(subCommand_))
        {
            if (option('f') == null)
            {
                return error(1, "updategrp needs -f <group form>");
            }
            data.setGroupForm(option('f'));
            data.save();
        }
        else if ("grpcnflct".equals(subCommand_))
        {
            return grpcnflct(data);
        }
        else if ("delete".equals(subCommand_) && (option('f') == null || !new File(option('f')).isFile()))
        {
            return error(1, "delete needs an existing -f <file>: " + option('f'));
        }
        return 0;
    }

    private int appinfo(ArServerData data) throws IOException
    {
        String guid = option('f');
        String name = option('i');
        if (guid == null || name == null)
        {
            return error(1, "appinfo needs -f <guid> and -i <property name>");
        }
        if (option('o') == null || "get".equals(option('o')))
        {
            value_ = data.getAppProperty(guid, name, option('s'));
            if (value_ == null)
            {
                lines_.add("[WARNING] Application " + guid + " has no property " + name);
                return 10;
            }
            return 0;
        }
        if (option('m') == null)
        {
            return error(1, "appinfo -o " + option('o') + " needs -m <value>");
        }
        data.setAppProperty(guid, name, option('m'), option('s'));
        data.save();
        return 0;
    }

    private int grpcnflct(ArServerData data)
    {
        String form = data.getGroupForm();
        if (form == null || option('m') == null || option('f') == null)
        {
            return error(1, "grpcnflct needs a group form, -m <group id> and -f <group name>");
        }
        for (String id : data.findEntries(form, Collections.<String, String>emptyMap()))
        {
            boolean sameId = option('m').equals(data.getEntryField(form, id, "106"));
            boolean sameName = option('f').equals(data.getEntryField(form, id, "105"));
            boolean sameType = option('o') == null || option('o').equals(data.getEntryField(form, id, "107"));
            if (sameId != sameName || (sameId && !sameType))
            {
                return error(1, "Group " + option('f') + " (" + option('m') + ") conflicts with entry " + id
                        + " of " + form);
            }
        }
        return 0;
    }

    private int error(int code, String message)
    {
        lines_.add("[ERROR] " + message);
        return code;
    }

    private String option(char letter)
    {
        return options_.apply(letter);
    }

    /**
     * Reads "-X value" options; the letters in switches take no value and are set to "true".
     *
     * @param args the arguments
     * @param from the index of the first option
     * @param switches the option letters that take no value
     * @return the value of each option letter
     */
    static Map<Character, String> parseOptions(String[] args, int from, String switches)
    {
        Map<Character, String> options = new HashMap<Character, String>();
        for (int i = from; i < args.length; i++)
        {
            if (args[i].length() == 2 && args[i].charAt(0) == '-')
            {
                char letter = args[i].charAt(1);
                boolean isSwitch = switches.indexOf(letter) >= 0;
                options.put(letter, isSwitch ? "true" : i + 1 < args.length ? args[++i] : "");
            }
        }
        return options;
    }

    /**
     * The rik executable: {@code rik <sub-command> [options]}; prints the appinfo value, then the
     * log lines unless -C, and exits with the return code.
     *
     * @param args the sub-command and its options
     */
    public static void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("[ERROR] usage: rik <sub-command> -x <server> -u <user> [-p <password>] [options]");
            System.exit(1);
        }
        Map<Character, String> options = parseOptions(args, 1, "bBLCc");
        Rik rik = new Rik(args[0], options::get);
        int code = rik.run();
        if ("appinfo".equals(args[0]) && rik.getValue() != null)
        {
            System.out.println(rik.getValue());
        }
        for (String line : rik.isConsole() ? rik.getLines() : Collections.<String>emptyList())
        {
            System.out.println(line);
        }
        System.exit(code);
    }
}
