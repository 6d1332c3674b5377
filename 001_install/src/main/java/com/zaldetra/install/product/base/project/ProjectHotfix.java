package com.zaldetra.install.product.base.project;

/**
 * A hotfix update, known by its ID.
 */
public class ProjectHotfix extends ProjectUpdate
{
    private final String hotfixID_;

    /**
     * Creates a hotfix update.
     *
     * @param hotfixID the ID of the hotfix
     */
    public ProjectHotfix(String hotfixID)
    {
        hotfixID_ = hotfixID;
    }

    /**
     * Returns the ID of the hotfix.
     */
    public String getHotfixID()
    {
        return hotfixID_;
    }
}
