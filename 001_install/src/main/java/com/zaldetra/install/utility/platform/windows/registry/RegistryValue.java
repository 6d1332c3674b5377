package com.zaldetra.install.utility.platform.windows.registry;

import java.util.Arrays;

/**
 * A named registry value with its data as text and its datatype as the Windows REG_* number
 * (0 = REG_NONE, 1 = REG_SZ, 2 = REG_EXPAND_SZ, 3 = REG_BINARY, 4 = REG_DWORD, 7 = REG_MULTI_SZ,
 * 11 = REG_QWORD, ...). A REG_DWORD's text is its decimal number. A REG_MULTI_SZ's text is its
 * strings, each followed by a NUL character, with one more NUL at the end, as Windows stores it.
 */
public class RegistryValue
{
    /**
     * The end of a REG_MULTI_SZ text: the last string's NUL and the closing NUL.
     */
    public static final String REG_MULTI_SZ_TERMINATOR = "\u0000\u0000";

    /**
     * @param name     the value name, null for the key's default value
     * @param value    the data as text
     * @param datatype the REG_* number
     */
    public RegistryValue(String name, String value, int datatype)
    {
        name_ = name;
        value_ = value;
        datatype_ = datatype;
    }

    /**
     * @return the value name, null for the default value
     */
    public String getName()
    {
        return name_;
    }

    /**
     * @return the data as text
     */
    public String getValue()
    {
        return value_;
    }

    /**
     * @return the REG_* number
     */
    public int getDatatype()
    {
        return datatype_;
    }

    /**
     * Translates a datatype given as a REG_* name (e.g. "REG_SZ") or as decimal text (e.g. "1").
     *
     * @return the REG_* number, or -1 when the text is neither
     */
    public static int translateDatatype(String datatype)
    {
        int result = Arrays.asList(DATATYPE_NAMES).indexOf(datatype);
        if(result == -1 && datatype != null && datatype.matches("\\d{1,9}"))
        {
            result = Integer.parseInt(datatype);
        }
        return result;
    }

    private static final String[] DATATYPE_NAMES = {"REG_NONE", "REG_SZ", "REG_EXPAND_SZ", "REG_BINARY", "REG_DWORD", "REG_DWORD_BIG_ENDIAN", "REG_LINK", "REG_MULTI_SZ", "REG_RESOURCE_LIST", "REG_FULL_RESOURCE_DESCRIPTOR", "REG_RESOURCE_REQUIREMENTS_LIST", "REG_QWORD"};

    private final String name_;

    private final String value_;

    private final int datatype_;
}
