/*
 * Checks the welcome panel's texts: the header, the first label and the panel's three labels. They
 * are built from the configuration being installed, the one already installed, the properties and
 * a project's hotfix. Each test gets its own delegate from delegate(), so the only shared state is
 * the headless system property.
 */
package com.zaldetra.install.product.base.ui;

import static org.junit.Assert.assertEquals;

import com.zaldetra.install.product.base.project.Project;
import com.zaldetra.install.product.base.project.ProjectHotfix;
import com.zaldetra.install.product.base.project.ProjectProduct;
import com.zaldetra.install.product.base.project.runner.ProjectRunner;
import com.zaldetra.install.task.configuration.Configuration;
import com.zaldetra.install.task.configuration.feature.Product;
import com.zaldetra.install.utility.platform.OperatingSystem;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.install.utility.version.Version;

import java.awt.Component;
import java.util.Collections;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstallWelcomeInstallationPanelDelegateTest
{
    private static final String FRESH = "This program installs Prod 2.1 on your computer.";

    /**
     * Runs once for the class, before any test. The property is JVM-wide, so the Swing panel in
     * the last test can be built without a display.
     */
    @BeforeClass
    public static void headless()
    {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Always installs Prod 2.1. A non-null installed version adds an installed configuration of
     * the same product, which is what turns the first label into the upgrade sentence.
     */
    private static InstallWelcomeInstallationPanelDelegate delegate(String installed)
    {
        InstallWelcomeInstallationPanelDelegate delegate = new InstallWelcomeInstallationPanelDelegate();
        delegate.setInstallingConfiguration(new Configuration(new Product("Prod", Version.parseVersion("2.1"))));
        if (installed != null)
        {
            delegate.setInstalledConfiguration(new Configuration(new Product("Prod", Version.parseVersion(installed))));
        }
        return delegate;
    }

    @Test
    public void label1TellsFreshInstallFromUpgrade()
    {
        assertEquals(FRESH, delegate(null).getLabel1Message());

        InstallWelcomeInstallationPanelDelegate upgrade = delegate("2.0");
        assertEquals("This program upgrades your installation to Prod 2.1.", upgrade.getLabel1Message());

        // With SHOW_INSTALL_DIRECTORY_SELECTION_ON_UPGRADE set to true, the first label falls back
        // to the fresh-install sentence even though 2.0 is still installed.
        Properties properties = new Properties();
        properties.setProperty("SHOW_INSTALL_DIRECTORY_SELECTION_ON_UPGRADE", "true");
        upgrade.setProperties(properties);
        assertEquals(FRESH, upgrade.getLabel1Message());
    }

    @Test
    public void hotfixIsNamedInHeaderAndLabel1()
    {
        InstallWelcomeInstallationPanelDelegate delegate = delegate(null);
        // The hotfix comes from the builder's project, not from the configuration. Even with no
        // installed configuration, the label reads as an upgrade once a hotfix is present.
        delegate.setBuilder(new ProjectRunner(new Project(Collections.singletonList(new ProjectProduct(new ProjectHotfix("4"))))));

        assertEquals("Welcome to the Prod 2.1 Hotfix 4 installer", delegate.getHeaderMessage());
        assertEquals("This program upgrades your installation to Prod 2.1 Hotfix 4.", delegate.getLabel1Message());
    }

    @Test
    public void panelShowsHeaderAndBothLabels()
    {
        // The second label is expected only on the Windows family and is an empty string
        // elsewhere, so the test passes on either platform.
        String label2 = WindowsOperatingSystemFamily.isMember(new OperatingSystem())
            ? "Close all other Windows programs before you continue." : "";
        JPanel panel = delegate(null).createPanel();

        Component[] components = panel.getComponents();
        // Exactly three components, in order header, first label, second label; each must be a
        // JLabel or the casts below throw.
        assertEquals(3, components.length);
        assertEquals("Welcome to the Prod 2.1 installer", ((JLabel) components[0]).getText());
        assertEquals(FRESH, ((JLabel) components[1]).getText());
        assertEquals(label2, ((JLabel) components[2]).getText());
    }
}
