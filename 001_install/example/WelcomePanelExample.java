/*
 * Configures the welcome panel delegate on the main thread, then builds and shows its panel on the
 * Swing event thread, so every value the panel may read is set before createPanel runs.
 */
import com.zaldetra.install.product.base.project.Project;
import com.zaldetra.install.product.base.project.ProjectHotfix;
import com.zaldetra.install.product.base.project.ProjectProduct;
import com.zaldetra.install.product.base.project.runner.ProjectRunner;
import com.zaldetra.install.product.base.ui.InstallWelcomeInstallationPanelDelegate;
import com.zaldetra.install.task.configuration.Configuration;
import com.zaldetra.install.task.configuration.feature.Product;
import com.zaldetra.install.utility.version.Version;

import java.util.Collections;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The host's part of the welcome panel: Prod 2.1 Hotfix 4 over an installed Prod 2.0, shown in a window.
 */
public class WelcomePanelExample
{
    /**
     * Builds the runner, the project and the configurations, and shows the welcome panel.
     */
    public static void main(String[] args)
    {
        ProjectRunner runner = new ProjectRunner(new Project(Collections.singletonList(new ProjectProduct(new ProjectHotfix("4")))));

        InstallWelcomeInstallationPanelDelegate delegate = new InstallWelcomeInstallationPanelDelegate();
        // The runner is accepted as the builder because ProjectRunner implements
        // InstallationPanelBuilder.
        delegate.setBuilder(runner);
        delegate.setInstallingConfiguration(new Configuration(new Product("Prod", Version.parseVersion("2.1"))));
        // Giving an installed configuration as well as the installing one lets the delegate see
        // version 2.0 already present while 2.1 is installed, not a fresh install.
        delegate.setInstalledConfiguration(new Configuration(new Product("Prod", Version.parseVersion("2.0"))));

        SwingUtilities.invokeLater(() ->
        {
            JFrame frame = new JFrame("Installer");
            // Closing the window exits the JVM and ends the program.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(delegate.createPanel());
            // Sizes the frame to the panel's preferred size.
            frame.pack();
            frame.setVisible(true);
        });
    }
}
