package com.zaldetra.install.task.configuration;

import com.zaldetra.install.task.configuration.feature.Product;

/**
 * An installation configuration: the product it installs or has installed.
 */
public class Configuration
{
    private final Product product_;

    /**
     * Creates a configuration of the given product.
     *
     * @param product the product
     */
    public Configuration(Product product)
    {
        product_ = product;
    }

    /**
     * Returns the product of this configuration.
     */
    public Product getProduct()
    {
        return product_;
    }
}
