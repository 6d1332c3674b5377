package com.zaldetra.install.product.base.project;

import java.util.List;

/**
 * An installation project: the products it installs.
 */
public class Project
{
    private final List<ProjectProduct> projectProducts_;

    /**
     * Creates a project of the given products.
     *
     * @param projectProducts the products, in order; may be null
     */
    public Project(List<ProjectProduct> projectProducts)
    {
        projectProducts_ = projectProducts;
    }

    /**
     * Returns the products of this project, or null.
     */
    public List<ProjectProduct> getProjectProducts()
    {
        return projectProducts_;
    }
}
