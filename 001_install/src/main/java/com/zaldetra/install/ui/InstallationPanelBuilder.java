package com.zaldetra.install.ui;

/**
 * The host that builds the installer's panels; it hands itself to each panel delegate, which may
 * ask what kind of builder it is (for example a project runner).
 */
public interface InstallationPanelBuilder
{
}
