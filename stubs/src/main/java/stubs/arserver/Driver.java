package stubs.arserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the AR server's driver, CMDB driver and CMDB diag tools, which can't be had here:
 * they log in to the AR server data ({@link ArServerData}) and apply a file of plain lines to it.
 * stubs/bin/driver, cmdbdriver and cmdbdiag run {@link #main(String[])} with their own name first.
 * <p>
 * File lines (tokens separated by blanks, "..." quotes a token part; blank and # lines skipped):
 * <pre>
 * set-entry &lt;form&gt; &lt;entryId&gt; &lt;fieldId&gt;=&lt;value&gt; ...
 * delete-entry &lt;form&gt; &lt;entryId&gt;
 * set-serverinfo &lt;number&gt; &lt;value&gt;
 * </pre>
 * driver / cmdbdriver print "ReturnCode : OK" for each line applied; for a line they can't apply
 * (message 302: no such entry; 1: unknown or malformed line) and for a failed login (90: server
 * unknown or not running; 623: login failed) they print "ReturnCode : ERROR" and "Message number
 * : N" and append "(ARERR N) ..." to arerror.log in the server's log folder (cmdbdriver also
 * "[ ERROR ] ..." to cmdbengdebug.log). cmdbdiag checks that each line holds on the server,
 * applies those that don't with -f, and exits 1 when it can't log in or read its -i file, or a line
 * does not hold.
 */
public final class Driver
{
    private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]+|\"[^\"]*\")+");

    private Driver()
    {
    }

    /**
     * {@code driver -s host -u user -P port [-p password] -x file},
     * {@code cmdbdriver -s host -u user -p password -t port -x file},
     * {@code cmdbdiag -s host -u user -p password -t port -i file [-f]}, each with the tool name
     * first.
     *
     * @param args the tool name, then its options
     */
    public static void main(String[] args)
    {
        String tool = args.length == 0 ? "" : args[0];
        Map<Character, String> options = Rik.parseOptions(args, 1, "cmdbdiag".equals(tool) ? "f" : "");
        String file = options.get("cmdbdiag".equals(tool) ? 'i' : 'x');
        try
        {
            ArServerData data = ArServerData.load();
            int connect = data.connect(options.get('s'), options.get('u'), options.get('p'));
            if (connect != 0)
            {
                report(data, tool, connect, ArServerData.connectError(connect, options.get('s'), options.get('u')));
                System.exit(1);
            }
            if (file == null || !new File(file).isFile())
            {
                System.out.println("[ERROR] No such file: " + file);
                System.exit(1);
            }
            int failures = 0;
            for (String line : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8))
            {
                List<String> tokens = new ArrayList<String>();
                Matcher matcher = TOKEN.matcher(line);
                while (matcher.find())
                {
                    tokens.add(matcher.group().replace("\"", ""));
                }
                if (tokens.isEmpty() || tokens.get(0).startsWith("#"))
                {
                    continue;
                }
                if ("cmdbdiag".equals(tool) && !holds(data, tokens))
                {
                    System.out.println((options.containsKey('f') ? "Repairing: " : "[ERROR] Does not hold: ") + line);
                    failures += options.containsKey('f') && apply(data, tokens) == 0 ? 0 : 1;
                }
                else if (!"cmdbdiag".equals(tool))
                {
                    int number = apply(data, tokens);
                    if (number == 0)
                    {
                        System.out.println("ReturnCode : OK");
                    }
                    else
                    {
                        report(data, tool, number, (number == 302 ? "No such entry: " : "Cannot apply: ") + line);
                    }
                }
            }
            data.save();
            System.exit(failures == 0 ? 0 : 1);
        }
        catch (IOException e)
        {
            System.out.println("[ERROR] " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Applies one line to the data.
     *
     * @return 0 when applied, else the message number
     */
    private static int apply(ArServerData data, List<String> tokens)
    {
        String command = tokens.get(0);
        if ("set-entry".equals(command) && tokens.size() > 3)
        {
            for (String field : tokens.subList(3, tokens.size()))
            {
                if (field.indexOf('=') < 1)
                {
                    return 1;
                }
            }
            for (String field : tokens.subList(3, tokens.size()))
            {
                data.setEntryField(tokens.get(1), tokens.get(2), field.substring(0, field.indexOf('=')),
                        field.substring(field.indexOf('=') + 1));
            }
            return 0;
        }
        if ("delete-entry".equals(command) && tokens.size() == 3)
        {
            return data.deleteEntry(tokens.get(1), tokens.get(2)) ? 0 : 302;
        }
        if ("set-serverinfo".equals(command) && tokens.size() == 3)
        {
            data.setServerInfo(tokens.get(1), tokens.get(2));
            return 0;
        }
        return 1;
    }

    /**
     * @return whether the data already is as the line makes it
     */
    private static boolean holds(ArServerData data, List<String> tokens)
    {
        String command = tokens.get(0);
        if ("set-entry".equals(command) && tokens.size() > 3)
        {
            for (String field : tokens.subList(3, tokens.size()))
            {
                int equals = field.indexOf('=');
                if (equals < 1 || !field.substring(equals + 1).equals(
                        data.getEntryField(tokens.get(1), tokens.get(2), field.substring(0, equals))))
                {
                    return false;
                }
            }
            return true;
        }
        if ("delete-entry".equals(command) && tokens.size() == 3)
        {
            return !data.findEntries(tokens.get(1), Collections.<String, String>emptyMap()).contains(tokens.get(2));
        }
        return "set-serverinfo".equals(command) && tokens.size() == 3
                && tokens.get(2).equals(data.getServerInfo(tokens.get(1)));
    }

    /**
     * Prints a failure as the driver does and appends it to the server's logs.
     */
    private static void report(ArServerData data, String tool, int number, String text) throws IOException
    {
        System.out.println("ReturnCode : ERROR");
        System.out.println("Message number  : " + number);
        System.out.println("Message text    : " + text);
        data.appendLog("arerror.log", "(ARERR " + number + ") " + text);
        if (!"driver".equals(tool))
        {
            data.appendLog("cmdbengdebug.log", "[ ERROR ] " + text);
        }
    }
}
