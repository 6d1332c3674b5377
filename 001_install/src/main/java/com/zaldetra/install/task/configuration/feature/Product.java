package com.zaldetra.install.task.configuration.feature;

import com.zaldetra.install.utility.version.Version;

/**
 * A product of an installation configuration: its name and version.
 */
public class Product
{
    private final String name_;
    private final Version version_;

    /**
     * Creates a product.
     *
     * @param name the product name
     * @param version the product version
     */
    public Product(String name, Version version)
    {
        name_ = name;
        version_ = version;
    }

    /**
     * Returns the product name.
     */
    public String getName()
    {
        return name_;
    }

    /**
     * Returns the product version.
     */
    public Version getVersion()
    {
        return version_;
    }
}
