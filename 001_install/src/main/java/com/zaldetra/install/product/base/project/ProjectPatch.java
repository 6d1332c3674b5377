package com.zaldetra.install.product.base.project;

/**
 * A patch update, known by its ID.
 */
public class ProjectPatch extends ProjectUpdate
{
    private final String patchID_;

    /**
     * Creates a patch update.
     *
     * @param patchID the ID of the patch
     */
    public ProjectPatch(String patchID)
    {
        patchID_ = patchID;
    }

    /**
     * Returns the ID of the patch.
     */
    public String getPatchID()
    {
        return patchID_;
    }
}
