package com.zaldetra.install.utility.platform.windows.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A registry key given by its hive (head key) and its full path below the hive, holding the
 * subkeys and values read or to be created with it. Subkeys carry their own full path.
 */
public class RegistryKey
{
    /**
     * Creates a key without subkeys or values.
     *
     * @param headKey the hive: 0 = HKEY_CLASSES_ROOT, 1 = HKEY_CURRENT_USER, 2 = HKEY_LOCAL_MACHINE,
     *                3 = HKEY_USERS, 4 = HKEY_PERFORMANCE_DATA, 5 = HKEY_CURRENT_CONFIG
     * @param path    the full path below the hive, parts separated by a backslash
     */
    public RegistryKey(int headKey, String path)
    {
        headKey_ = headKey;
        path_ = path;
    }

    /**
     * @return the hive number, see {@link #RegistryKey(int, String)}
     */
    public int getHeadKey()
    {
        return headKey_;
    }

    /**
     * @return the full path below the hive
     */
    public String getPath()
    {
        return path_;
    }

    /**
     * @return the parent's path, or null for a key directly under the hive
     */
    public String getParent()
    {
        int index = path_.lastIndexOf('\\');
        return (index < 0) ? null : path_.substring(0, index);
    }

    /**
     * @return the subkeys, in the order they were added
     */
    public List<RegistryKey> getSubkeys()
    {
        return subkeys_;
    }

    /**
     * @return the values, in the order they were added
     */
    public List<RegistryValue> getValues()
    {
        return values_;
    }

    /**
     * Adds a subkey, which carries its own full path.
     */
    public void addSubkey(RegistryKey subkey)
    {
        subkeys_.add(subkey);
    }

    /**
     * Adds a value.
     */
    public void addValue(RegistryValue value)
    {
        values_.add(value);
    }

    /**
     * @param name the value name, null for the default value
     * @return the first value with that name, or null if there is none
     */
    public RegistryValue getValue(String name)
    {
        for(RegistryValue value : values_)
        {
            if(Objects.equals(name, value.getName()))
            {
                return value;
            }
        }
        return null;
    }

    /**
     * Gives the name of a hive.
     *
     * @param headKey     the hive number, see {@link #RegistryKey(int, String)}
     * @param abbreviated true for the short name (e.g. HKLM), false for the full name (e.g.
     *                    HKEY_LOCAL_MACHINE)
     * @return the name, or null for a number outside 0..5
     */
    public static String translateHKEY(int headKey, boolean abbreviated)
    {
        String[] names = abbreviated ? SHORT_HKEY_NAMES : HKEY_NAMES;
        return (headKey >= 0 && headKey < names.length) ? names[headKey] : null;
    }

    private static final String[] HKEY_NAMES = {"HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE", "HKEY_USERS", "HKEY_PERFORMANCE_DATA", "HKEY_CURRENT_CONFIG"};

    private static final String[] SHORT_HKEY_NAMES = {"HKCR", "HKCU", "HKLM", "HKU", "HKPD", "HKCC"};

    private final int headKey_;

    private final String path_;

    private final List<RegistryKey> subkeys_ = new ArrayList<RegistryKey>();

    private final List<RegistryValue> values_ = new ArrayList<RegistryValue>();
}
