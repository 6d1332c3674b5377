package com.zaldetra.arsys.rik;

/**
 * Stand-in for the RIK Java API's command parameter, which can't be had here: one rik option
 * (its letter without the dash), its value and the text shown for it in logs (the password, key
 * "p", shows as ******).
 */
public class Parameter
{
    /**
     * The kinds of value a parameter holds.
     */
    public enum ParameterType
    {
        STRING, INTEGER
    }

    private final String key_;
    private Object value_;
    private String displayValue_;

    /**
     * Creates a parameter under a one-letter key.
     *
     * @param key the option letter
     * @param type the value's type (the value is used through its string form either way)
     * @param value the value
     */
    public Parameter(char key, ParameterType type, Object value)
    {
        this(String.valueOf(key), type, value);
    }

    /**
     * Creates a parameter; a one-letter String key is the same key as that char.
     *
     * @param key the option letter(s), without the dash
     * @param type the value's type (the value is used through its string form either way)
     * @param value the value
     */
    public Parameter(String key, ParameterType type, Object value)
    {
        key_ = key;
        value_ = value;
        displayValue_ = "p".equals(key) ? "******" : String.valueOf(value);
    }

    /**
     * @return the key, without the dash
     */
    public String getKey()
    {
        return key_;
    }

    /**
     * @return the value
     */
    public Object getValue()
    {
        return value_;
    }

    /**
     * Replaces the value and the text shown for it.
     *
     * @param value the new value
     */
    public void setValue(Object value)
    {
        value_ = value;
        displayValue_ = String.valueOf(value);
    }

    /**
     * Sets the text shown for the value in logs, e.g. a mask.
     *
     * @param displayValue the text to show
     */
    public void setDisplayValue(String displayValue)
    {
        displayValue_ = displayValue;
    }

    /**
     * @return the text shown for the value in logs
     */
    public String getDisplayValue()
    {
        return displayValue_;
    }
}
