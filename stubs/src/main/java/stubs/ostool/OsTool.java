package stubs.ostool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for OsTool.exe, the Windows-only tool the installer runs from
 * &lt;utilities&gt;/bin/ostool/ to work on the Windows registry, which can't be had here.
 * <p>
 * The script utilities/bin/ostool/OsTool.exe starts it as
 * {@code OsTool <registry file> -utf8_input_file <input> [-utf8_output_file <output>]}. The input
 * file holds "-registry", the operation and flag / value line pairs; read results go to the
 * output file (UTF-8, with a 3-byte byte order mark, one item a line), an export to the
 * "-output_file" named in the input (a registry editor export, UTF-16LE with byte order mark).
 * <p>
 * The registry is kept in the plain text file registry.txt of the utilities directory, which the
 * script passes as first argument: for each key a line "K&lt;tab&gt;HIVE\path", followed by one
 * line "V&lt;tab&gt;name&lt;tab&gt;datatype&lt;tab&gt;data" per value (empty name for the default
 * value, datatype as REG_* number, a REG_DWORD's data as decimal text). In names and data, %, tab,
 * line breaks and NUL are written as %25, %09, %0A, %0D and %00. Key paths and value names are
 * compared ignoring case, as on Windows. There is one registry view and no remote machine:
 * -is_64_bit and -server_* are accepted and not used.
 * <p>
 * Exit codes: 0 done, 1 input not understood, 2 key missing, 3 value missing, 4 key has subkeys
 * and -delete_subkeys is not true. (A process exit code is 0..255 on Unix, so the 800..810 range
 * the installer maps can't be returned here.)
 */
public class OsTool
{
    public static void main(String[] args)
    {
        int result;
        try
        {
            result = run(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = BAD_INPUT;
        }
        System.exit(result);
    }

    private static int run(String[] args) throws IOException
    {
        File registryFile = new File(args[0]);
        Map<String, String> command = pairs(Arrays.asList(args), 1);
        List<String> input = Files.readAllLines(new File(command.get("-utf8_input_file")).toPath(), StandardCharsets.UTF_8);
        if (input.size() < 2 || !"-registry".equals(input.get(0)))
        {
            return BAD_INPUT;
        }
        String operation = input.get(1);
        Map<String, String> in = pairs(input, 2);
        TreeMap<String, TreeMap<String, String[]>> registry = load(registryFile);
        String id = HIVES[Integer.parseInt(in.get("-head_key"))] + "\\" + in.get("-path");
        TreeMap<String, String[]> values = registry.get(id);
        String name = in.containsKey("-value_name") ? in.get("-value_name") : "";
        List<String> output = new ArrayList<String>();
        if ("-create_key".equals(operation))
        {
            // like Windows, missing parent keys are created too
            String[] parts = id.split("\\\\");
            String key = parts[0];
            for (int i = 1; i < parts.length; ++i)
            {
                key += "\\" + parts[i];
                if (!registry.containsKey(key))
                {
                    registry.put(key, new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER));
                }
            }
        }
        else if (values == null)
        {
            return KEY_MISSING;
        }
        else if ("-create_value".equals(operation))
        {
            String data = in.containsKey("-value_value") ? in.get("-value_value") : "";
            String datatype = Integer.toString(Integer.parseInt(in.get("-datatype")));
            if ("4".equals(datatype))
            {
                Long.parseLong(data);
            }
            values.put(name, new String[] {name, datatype, data});
        }
        else if ("-read_subkey_names".equals(operation))
        {
            for (String key : below(registry, id))
            {
                if (key.indexOf('\\', id.length() + 1) < 0)
                {
                    output.add(key.substring(id.length() + 1));
                }
            }
        }
        else if ("-read_value_names".equals(operation))
        {
            for (String[] value : values.values())
            {
                output.add(value[0]);
            }
        }
        else if ("-delete_key".equals(operation))
        {
            List<String> subkeys = below(registry, id);
            if (!subkeys.isEmpty() && !"true".equals(in.get("-delete_subkeys")))
            {
                return HAS_SUBKEYS;
            }
            registry.keySet().removeAll(subkeys);
            registry.remove(id);
        }
        else if ("-export".equals(operation))
        {
            List<String> keys = "true".equals(in.get("-read_subkeys")) ? below(registry, id) : new ArrayList<String>();
            keys.add(0, registry.ceilingKey(id));
            export(registry, keys, new File(in.get("-output_file")));
        }
        else if (values.containsKey(name))
        {
            String[] value = values.get(name);
            if ("-read_value_value".equals(operation))
            {
                output.add(value[2]);
            }
            else if ("-read_value_datatype".equals(operation))
            {
                output.add(value[1]);
            }
            else if ("-delete_value".equals(operation))
            {
                values.remove(name);
            }
            else
            {
                return BAD_INPUT;
            }
        }
        else
        {
            return VALUE_MISSING;
        }
        save(registry, registryFile);
        if (command.containsKey("-utf8_output_file"))
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            for (String line : output)
            {
                bytes.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            Files.write(new File(command.get("-utf8_output_file")).toPath(), bytes.toByteArray());
        }
        return 0;
    }

    /**
     * Reads flag / value pairs from the list, starting at index start.
     */
    private static Map<String, String> pairs(List<String> list, int start)
    {
        Map<String, String> result = new HashMap<String, String>();
        for (int i = start; i + 1 < list.size(); i += 2)
        {
            result.put(list.get(i), list.get(i + 1));
        }
        return result;
    }

    /**
     * Returns all keys below the key id, parents before children.
     */
    private static List<String> below(TreeMap<String, TreeMap<String, String[]>> registry, String id)
    {
        List<String> result = new ArrayList<String>();
        for (String key : registry.keySet())
        {
            if (key.regionMatches(true, 0, id + "\\", 0, id.length() + 1))
            {
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Writes the keys with their values as a registry editor export.
     */
    private static void export(TreeMap<String, TreeMap<String, String[]>> registry, List<String> keys, File file) throws IOException
    {
        StringBuilder text = new StringBuilder("\uFEFFWindows Registry Editor Version 5.00\r\n\r\n");
        for (String key : keys)
        {
            text.append("[").append(key).append("]\r\n");
            for (String[] value : registry.get(key).values())
            {
                text.append(value[0].isEmpty() ? "@" : quote(value[0])).append("=");
                if ("1".equals(value[1]))
                {
                    text.append(quote(value[2]));
                }
                else if ("4".equals(value[1]))
                {
                    text.append(String.format("dword:%08x", Long.parseLong(value[2])));
                }
                else
                {
                    text.append("hex(").append(Integer.toHexString(Integer.parseInt(value[1]))).append("):");
                    byte[] bytes = value[2].getBytes(StandardCharsets.UTF_16LE);
                    for (int i = 0; i < bytes.length; ++i)
                    {
                        text.append(i == 0 ? "" : ",").append(String.format("%02x", bytes[i] & 0xFF));
                    }
                }
                text.append("\r\n");
            }
            text.append("\r\n");
        }
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_16LE));
    }

    private static String quote(String text)
    {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static TreeMap<String, TreeMap<String, String[]>> load(File file) throws IOException
    {
        TreeMap<String, TreeMap<String, String[]>> registry = new TreeMap<String, TreeMap<String, String[]>>(String.CASE_INSENSITIVE_ORDER);
        TreeMap<String, String[]> values = null;
        List<String> lines = file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
        for (String line : lines)
        {
            String[] fields = line.split("\t", -1);
            for (int i = 0; i < fields.length; ++i)
            {
                fields[i] = unescape(fields[i]);
            }
            if ("K".equals(fields[0]))
            {
                values = new TreeMap<String, String[]>(String.CASE_INSENSITIVE_ORDER);
                registry.put(fields[1], values);
            }
            else if ("V".equals(fields[0]))
            {
                values.put(fields[1], Arrays.copyOfRange(fields, 1, 4));
            }
        }
        return registry;
    }

    private static void save(TreeMap<String, TreeMap<String, String[]>> registry, File file) throws IOException
    {
        List<String> lines = new ArrayList<String>();
        for (Map.Entry<String, TreeMap<String, String[]>> key : registry.entrySet())
        {
            lines.add("K\t" + escape(key.getKey()));
            for (String[] value : key.getValue().values())
            {
                lines.add("V\t" + escape(value[0]) + "\t" + value[1] + "\t" + escape(value[2]));
            }
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    private static String escape(String text)
    {
        return text.replace("%", "%25").replace("\t", "%09").replace("\n", "%0A").replace("\r", "%0D").replace("\u0000", "%00");
    }

    private static String unescape(String text)
    {
        Matcher matcher = ESCAPE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find())
        {
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static final String[] HIVES = {"HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS", "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG"};

    private static final Pattern ESCAPE = Pattern.compile("%([0-9A-F]{2})");

    private static final int BAD_INPUT = 1;

    private static final int KEY_MISSING = 2;

    private static final int VALUE_MISSING = 3;

    private static final int HAS_SUBKEYS = 4;
}
