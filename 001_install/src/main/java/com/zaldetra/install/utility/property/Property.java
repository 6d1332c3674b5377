package com.zaldetra.install.utility.property;

/**
 * A named value of a {@link PropertyBundle}.
 */
public class Property
{
    private final String name_;
    private final String value_;

    /**
     * @param name the property's name
     * @param value the property's value
     */
    public Property(String name, String value)
    {
        name_ = name;
        value_ = value;
    }

    /**
     * Returns the property's name.
     */
    public String getName()
    {
        return name_;
    }

    /**
     * Returns the property's value.
     */
    public String getValue()
    {
        return value_;
    }
}
