package com.zaldetra.install.configuration.windows;

import com.zaldetra.install.configuration.AbstractEntry;
import com.zaldetra.install.utility.platform.windows.registry.RegistryKey;
import com.zaldetra.install.utility.platform.windows.registry.RegistryValue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A registry editor export (a .reg file headed "Windows Registry Editor Version 5.00"), read as
 * its key and value entries in file order. The file is read as UTF-16LE when it starts with the
 * byte order mark FF FE, as the registry editor writes it, and as UTF-8 otherwise. Key sections
 * are "[HKEY_...\path]". Value lines are "name"=data, or @=data for the default value, where data
 * is "text" (REG_SZ, with \\ and \" escapes), dword:8 hex digits (REG_DWORD, given as decimal
 * text) or hex(N):comma separated bytes (datatype N in hex, the bytes taken as UTF-16LE text, as
 * for REG_EXPAND_SZ and REG_MULTI_SZ). The header, blank lines and comments give no entries.
 */
public class RegistryEditorConfigurationFile
{
    /**
     * Reads the file's entries.
     *
     * @throws IOException when the file can't be read, names an unknown hive or holds a value line
     *                     of another form
     */
    public void parse(File file) throws IOException
    {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text;
        if(bytes.length >= 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE)
        {
            text = new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
        }
        else
        {
            text = new String(bytes, StandardCharsets.UTF_8).replaceFirst("^\uFEFF", "");
        }
        for(String line : text.split("\r?\n"))
        {
            if(line.startsWith("[") && line.endsWith("]"))
            {
                String name = line.substring(1, line.length() - 1);
                int index = name.indexOf('\\');
                int headKey = translateHive((index < 0) ? name : name.substring(0, index));
                entries_.add(new RegistryEditorRegistryKeyEntry(new RegistryKey(headKey, (index < 0) ? "" : name.substring(index + 1))));
            }
            else if(line.startsWith("\"") || line.startsWith("@="))
            {
                entries_.add(new RegistryEditorRegistryValueEntry(parseValue(line)));
            }
        }
    }

    /**
     * @return the key and value entries in file order
     */
    public Iterator<AbstractEntry> iterator()
    {
        return entries_.iterator();
    }

    private static int translateHive(String name) throws IOException
    {
        for(int headKey = 0; RegistryKey.translateHKEY(headKey, false) != null; ++headKey)
        {
            if(RegistryKey.translateHKEY(headKey, false).equals(name))
            {
                return headKey;
            }
        }
        throw new IOException("Unknown registry hive " + name);
    }

    private static RegistryValue parseValue(String line) throws IOException
    {
        String name = null;
        int index = 1;
        if(line.startsWith("\""))
        {
            StringBuilder nameText = new StringBuilder();
            index = readString(line, 1, nameText);
            name = nameText.toString();
        }
        if(!line.startsWith("=", index))
        {
            throw new IOException("No = in registry value line " + line);
        }
        String data = line.substring(index + 1);
        if(data.startsWith("\""))
        {
            StringBuilder value = new StringBuilder();
            readString(data, 1, value);
            return new RegistryValue(name, value.toString(), 1);
        }
        if(data.startsWith("dword:"))
        {
            return new RegistryValue(name, Long.toString(Long.parseLong(data.substring(6), 16)), 4);
        }
        Matcher matcher = HEX_DATA.matcher(data);
        if(!matcher.matches())
        {
            throw new IOException("Unknown registry value data in " + line);
        }
        String hex = matcher.group(2).replace(",", "");
        byte[] bytes = new byte[hex.length() / 2];
        for(int i = 0; i < bytes.length; ++i)
        {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new RegistryValue(name, new String(bytes, StandardCharsets.UTF_16LE), Integer.parseInt(matcher.group(1), 16));
    }

    /**
     * Reads a quoted string from just after its opening quote, undoing backslash escapes, into
     * text.
     *
     * @return the index just after the closing quote
     */
    private static int readString(String line, int index, StringBuilder text) throws IOException
    {
        while(index < line.length())
        {
            char c = line.charAt(index++);
            if(c == '"')
            {
                return index;
            }
            if(c == '\\' && index < line.length())
            {
                c = line.charAt(index++);
            }
            text.append(c);
        }
        throw new IOException("No closing quote in registry line " + line);
    }

    private static final Pattern HEX_DATA = Pattern.compile("hex\\(([0-9a-fA-F]+)\\):([0-9a-fA-F,]*)");

    private final List<AbstractEntry> entries_ = new ArrayList<AbstractEntry>();
}
