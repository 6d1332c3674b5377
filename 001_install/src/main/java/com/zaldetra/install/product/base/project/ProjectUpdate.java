package com.zaldetra.install.product.base.project;

/**
 * An update a project product applies: a hotfix, a patch or a service pack.
 */
public abstract class ProjectUpdate
{
}
