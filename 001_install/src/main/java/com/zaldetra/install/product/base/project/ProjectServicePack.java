package com.zaldetra.install.product.base.project;

/**
 * A service pack update, known by its ID.
 */
public class ProjectServicePack extends ProjectUpdate
{
    private final String servicePackID_;

    /**
     * Creates a service pack update.
     *
     * @param servicePackID the ID of the service pack
     */
    public ProjectServicePack(String servicePackID)
    {
        servicePackID_ = servicePackID;
    }

    /**
     * Returns the ID of the service pack.
     */
    public String getServicePackID()
    {
        return servicePackID_;
    }
}
