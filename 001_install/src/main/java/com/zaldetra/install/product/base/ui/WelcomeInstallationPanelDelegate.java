package com.zaldetra.install.product.base.ui;

import com.zaldetra.install.task.configuration.Configuration;
import com.zaldetra.install.task.configuration.feature.Product;
import com.zaldetra.install.ui.InstallationPanelBuilder;
import com.zaldetra.install.utility.platform.OperatingSystem;

import java.awt.Font;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base of the installer's welcome panel. The host hands in the builder, the installing and
 * installed configurations and the installer's properties; a subclass supplies the header and
 * the two label texts, which this class lays out on the panel.
 */
public abstract class WelcomeInstallationPanelDelegate
{
    /**
     * The system the installer runs on.
     */
    protected OperatingSystem os_ = new OperatingSystem();

    private InstallationPanelBuilder builder_;
    private Configuration installingConfiguration_;
    private Configuration installedConfiguration_;
    private Properties properties_ = new Properties();

    /**
     * Returns the name of the resource bundle holding this panel's texts.
     */
    public abstract String getMessageBundle();

    /**
     * Returns the header text.
     */
    protected abstract String getHeaderMessage();

    /**
     * Returns the first label's text.
     */
    protected abstract String getLabel1Message();

    /**
     * Returns the second label's text.
     */
    protected abstract String getLabel2Message();

    /**
     * Creates the panel: the header, then the first and the second label, one under the other.
     *
     * @return the welcome panel
     */
    public JPanel createPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JLabel header = new JLabel(getHeaderMessage());
        header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() + 4));
        header.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));
        panel.add(header);
        panel.add(new JLabel(getLabel1Message()));
        panel.add(new JLabel(getLabel2Message()));
        return panel;
    }

    /**
     * Sets the builder that shows this panel.
     *
     * @param builder the builder
     */
    public void setBuilder(InstallationPanelBuilder builder)
    {
        builder_ = builder;
    }

    /**
     * Returns the builder that shows this panel.
     */
    protected InstallationPanelBuilder getBuilder()
    {
        return builder_;
    }

    /**
     * Sets the configuration being installed.
     *
     * @param configuration the installing configuration
     */
    public void setInstallingConfiguration(Configuration configuration)
    {
        installingConfiguration_ = configuration;
    }

    /**
     * Returns the configuration being installed.
     */
    protected Configuration getInstallingConfiguration()
    {
        return installingConfiguration_;
    }

    /**
     * Sets the configuration already installed.
     *
     * @param configuration the installed configuration, or null on a fresh install
     */
    public void setInstalledConfiguration(Configuration configuration)
    {
        installedConfiguration_ = configuration;
    }

    /**
     * Returns the configuration already installed, or null on a fresh install.
     */
    protected Configuration getInstalledConfiguration()
    {
        return installedConfiguration_;
    }

    /**
     * Sets the installer's properties.
     *
     * @param properties the properties
     */
    public void setProperties(Properties properties)
    {
        properties_ = properties;
    }

    /**
     * Tells whether a property of the installer is set.
     *
     * @param name the property name
     * @return true when the property's value is "true", ignoring case (as Boolean.parseBoolean);
     *         false when it has another value or none
     */
    protected boolean isProperty(String name)
    {
        return Boolean.parseBoolean(properties_.getProperty(name));
    }

    /**
     * Returns a text from a resource bundle.
     *
     * @param bundle the bundle's base name
     * @param key the text's key
     * @return the text as it stands in the bundle
     */
    protected String localizeMessage(String bundle, String key)
    {
        return ResourceBundle.getBundle(bundle).getString(key);
    }

    /**
     * Returns a text from a resource bundle with its arguments filled in.
     *
     * @param bundle the bundle's base name
     * @param key the text's key
     * @param args the arguments for {0}, {1} and so on
     * @return the text with the arguments filled in (java.text.MessageFormat)
     */
    protected String localizeMessage(String bundle, String key, String[] args)
    {
        return MessageFormat.format(localizeMessage(bundle, key), (Object[]) args);
    }

    /**
     * Returns the installing product's name and version, for example "Prod 2.1".
     */
    protected String localizeProductNameWithVersion()
    {
        Product product = installingConfiguration_.getProduct();
        return product.getName() + " " + product.getVersion().toPrettyString();
    }
}
