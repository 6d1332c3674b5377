package com.zaldetra.install.product.base.project;

/**
 * A product of an installation project, with the update it applies if any.
 */
public class ProjectProduct
{
    private final ProjectUpdate projectUpdate_;

    /**
     * Creates a project product.
     *
     * @param projectUpdate the update this product applies, or null for a full install
     */
    public ProjectProduct(ProjectUpdate projectUpdate)
    {
        projectUpdate_ = projectUpdate;
    }

    /**
     * Returns the update this product applies, or null when it is not an update.
     */
    public ProjectUpdate getProjectUpdate()
    {
        return projectUpdate_;
    }
}
