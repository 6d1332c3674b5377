package com.zaldetra.install.product.base.project.runner;

import com.zaldetra.install.product.base.project.Project;
import com.zaldetra.install.ui.InstallationPanelBuilder;

/**
 * The panel builder that runs an installation project.
 */
public class ProjectRunner implements InstallationPanelBuilder
{
    private final Project project_;

    /**
     * Creates a runner for the given project.
     *
     * @param project the project to run; may be null
     */
    public ProjectRunner(Project project)
    {
        project_ = project;
    }

    /**
     * Returns the project this runner runs, or null.
     */
    public Project getProject()
    {
        return project_;
    }
}
