/*
 * Builds the localized text for the product installer's welcome panel: a header, a first label
 * that picks between a plain and an upgrade wording, and a second label shown only on Windows.
 * Each message comes from the bundle named by getMessageBundle, with the localized product name
 * and version as its single argument. When the panel's builder is a ProjectRunner whose project's
 * first product carries an update, determineIfRunningUpdate reports it. The header and first label
 * then walk the same builder, project and product chain again to append the update kind and its ID
 * to that argument.
 */
package com.zaldetra.install.product.base.ui;

import com.zaldetra.install.product.base.project.Project;
import com.zaldetra.install.product.base.project.ProjectHotfix;
import com.zaldetra.install.product.base.project.ProjectPatch;
import com.zaldetra.install.product.base.project.ProjectProduct;
import com.zaldetra.install.product.base.project.ProjectServicePack;
import com.zaldetra.install.product.base.project.ProjectUpdate;
import com.zaldetra.install.product.base.project.runner.ProjectRunner;
import com.zaldetra.install.task.configuration.feature.Product;
import com.zaldetra.install.ui.InstallationPanelBuilder;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;
import com.zaldetra.install.utility.version.Version;
import com.zaldetra.install.utility.version.VersionComparator;

import java.util.List;

/**
 * This class is responsible for the welcome panel of product installer.
 */

public class InstallWelcomeInstallationPanelDelegate extends WelcomeInstallationPanelDelegate
{
    /**
     * Keys in the bundle returned by getMessageBundle; the header and both label keys are looked
     * up there.
     */
    private static final String LABEL_HEADER_MESSAGE = "installWelcomePanel.labelHeader";

    private static final String LABEL1_MESSAGE = "installWelcomePanel.label1";
    private static final String LABEL1_UPGRADE_MESSAGE = "installWelcomePanel.label1upgrade";
    private static final String LABEL2_MESSAGE = "installWelcomePanel.label2";
    
    /**
     * These three keys are looked up in the "CommonMessages" bundle, not in getMessageBundle, and
     * give the localized word for each update kind.
     */
    private static final String HOTFIX_MESSAGE = "hotfix";
    private static final String PATCH_MESSAGE = "patch";
    private static final String SERVICE_PACK_MESSAGE = "servicePack";
    
    public String getMessageBundle ()
    {
        return ("InstallerMessages");
    }

    /**
     * This returns the message string label for the header
     */
    protected String  getHeaderMessage()
    {
        // The plain product name is the default argument and stays in place when no update is
        // running or the update is of an unrecognised type.
        String productRootName = localizeProductNameWithVersion();
        String [] resourceArguments = new String [] { productRootName };

        // gather more info if this is an update
        boolean runningUpdate = determineIfRunningUpdate();
        if (runningUpdate)
        {
            InstallationPanelBuilder builder = getBuilder();
            // The cast cannot fail here because determineIfRunningUpdate only returns true when
            // the builder is a ProjectRunner.
            ProjectRunner projectRunner = (ProjectRunner)builder;
            Project project = projectRunner.getProject();
            
            if (project != null)
            {
                List<ProjectProduct> projectProducts = project.getProjectProducts();
                
                if (projectProducts != null  &&
                    projectProducts.size() > 0)
                {
                    // Only the first product of the project is consulted; any further products
                    // never affect the header.
                    ProjectProduct projectProduct = projectProducts.get(0);
                    
                    if (projectProduct != null)
                    {
                        ProjectUpdate projectUpdate = projectProduct.getProjectUpdate();
                        
                        if (projectUpdate != null)
                        {
                            // For example, a product name "Product 5.0", a localized hotfix word
                            // "Hotfix" and a hotfix ID "12" give the argument "Product 5.0 Hotfix
                            // 12"; an update that is none of the three handled types leaves the
                            // argument unchanged.
                            if (projectUpdate instanceof ProjectHotfix)
                            {
                                ProjectHotfix update = (ProjectHotfix)projectUpdate;
                                String hotfixMessage = localizeMessage("CommonMessages", HOTFIX_MESSAGE);
                                resourceArguments[0] = productRootName + " " + hotfixMessage + " " + update.getHotfixID();
                            }
                            else if (projectUpdate instanceof ProjectPatch)
                            {
                                ProjectPatch update = (ProjectPatch)projectUpdate;
                                String patchMessage = localizeMessage("CommonMessages", PATCH_MESSAGE);
                                resourceArguments[0] = productRootName + " " + patchMessage + " " + update.getPatchID();
                            }
                            else if (projectUpdate instanceof ProjectServicePack)
                            {
                                ProjectServicePack update = (ProjectServicePack)projectUpdate;
                                String servicePackMessage = localizeMessage("CommonMessages", SERVICE_PACK_MESSAGE);
                                resourceArguments[0] = productRootName + " " + servicePackMessage + " " + update.getServicePackID();
                            }
                        }
                    }
                }
            }
        }
            
        // The chosen key always receives exactly one argument, either the plain name or the name
        // extended with the update kind and ID.
        return localizeMessage(getMessageBundle(), LABEL_HEADER_MESSAGE, resourceArguments);
    }
    
    /**
     * This returns the message string label to describe the request
     */
    protected String  getLabel1Message()
    {
        // update message if updating is on
        String resourceKey = LABEL1_MESSAGE;

        String productRootName = localizeProductNameWithVersion();
        String [] resourceArguments = new String [] { productRootName };

        // The version comparison is only attempted when an installed configuration exists; a fresh
        // install keeps the plain wording unless an update is running.
        if (getInstalledConfiguration() != null)
        {
            // Any failure inside this block, including a null installing configuration, is
            // swallowed, so the key falls back to LABEL1_MESSAGE.
            try
            {
                // check if this is an upgrade
                Product installProduct       = getInstallingConfiguration().getProduct();
                Product installedProduct     = getInstalledConfiguration().getProduct();
        
                if (installProduct != null && installedProduct != null)
                {
                    Version install   = installProduct.getVersion();
                    Version installed = installedProduct.getVersion();
            
                    // A positive result means the version being installed is greater than the
                    // installed one; equal or older versions keep the plain wording.
                    VersionComparator comparator = new VersionComparator(null);
                    int result = comparator.compare(install, installed);
        
                    // newer version: use the upgrade message unless the install directory selection is shown on upgrade
                    if (result > 0 &&
                        !isProperty("SHOW_INSTALL_DIRECTORY_SELECTION_ON_UPGRADE"))
                    {
                        // For example, installing a greater version over a lesser one, with the
                        // property off, selects the upgrade key; with the property set, the plain
                        // key is used.
                        resourceKey = LABEL1_UPGRADE_MESSAGE;
                    }
                }
            }
            catch (Throwable t)
            {
                // ignore
            }
        }
        
        // gather more info if this is an update
        boolean runningUpdate = determineIfRunningUpdate();
        // A running update overrides the version check and the property: the upgrade key is chosen
        // even when the versions compare equal.
        if (runningUpdate)
        {
            resourceKey = LABEL1_UPGRADE_MESSAGE;
            
            InstallationPanelBuilder builder = getBuilder();
            // This cast is guarded by determineIfRunningUpdate in the same way as in
            // getHeaderMessage.
            ProjectRunner projectRunner = (ProjectRunner)builder;
            Project project = projectRunner.getProject();
            
            if (project != null)
            {
                List<ProjectProduct> projectProducts = project.getProjectProducts();
                
                if (projectProducts != null  &&
                    projectProducts.size() > 0)
                {
                    ProjectProduct projectProduct = projectProducts.get(0);
                    
                    if (projectProduct != null)
                    {
                        ProjectUpdate projectUpdate = projectProduct.getProjectUpdate();
                        
                        if (projectUpdate != null)
                        {
                            if (projectUpdate instanceof ProjectHotfix)
                            {
                                ProjectHotfix update = (ProjectHotfix)projectUpdate;
                                String hotfixMessage = localizeMessage("CommonMessages", HOTFIX_MESSAGE);
                                // The argument is built the same way as in the header, so the
                                // header and the first label name the same update.
                                resourceArguments[0] = productRootName + " " + hotfixMessage + " " + update.getHotfixID();
                            }
                            else if (projectUpdate instanceof ProjectPatch)
                            {
                                ProjectPatch update = (ProjectPatch)projectUpdate;
                                String patchMessage = localizeMessage("CommonMessages", PATCH_MESSAGE);
                                resourceArguments[0] = productRootName + " " + patchMessage + " " + update.getPatchID();
                            }
                            else if (projectUpdate instanceof ProjectServicePack)
                            {
                                ProjectServicePack update = (ProjectServicePack)projectUpdate;
                                String servicePackMessage = localizeMessage("CommonMessages", SERVICE_PACK_MESSAGE);
                                resourceArguments[0] = productRootName + " " + servicePackMessage + " " + update.getServicePackID();
                            }
                        }
                    }
                }
            }
        }
    
        // The argument is the plain product name unless an update of one of the three handled
        // types was found.
        return localizeMessage(getMessageBundle(), resourceKey, resourceArguments);
    }
    
    /**
     * This returns the message string for the second label
     */
    protected String  getLabel2Message()
    {
        // On other platforms an empty string is returned rather than null, so callers get text
        // they can use as it is.
        String result = "";
        
        // only shown when running on windows
        if (WindowsOperatingSystemFamily.isMember(os_))
        {
            result = localizeMessage(getMessageBundle(), LABEL2_MESSAGE);
        }
    
        return result;
    }
    
    /**
     * Reports whether the install is an update: every link from builder to ProjectRunner, project,
     * its first product and that product's update must be present and non-null for the result to
     * be true.
     */
    private boolean determineIfRunningUpdate()
    {
        boolean result = false;

        InstallationPanelBuilder builder = getBuilder();
        
        // A builder that is not a ProjectRunner means no project is available, so the result stays
        // false and callers never reach their casts.
        if (builder instanceof ProjectRunner)
        {
            ProjectRunner projectRunner = (ProjectRunner)builder;
            
            Project project = projectRunner.getProject();
            
            if (project != null)
            {
                List<ProjectProduct> projectProducts = project.getProjectProducts();
                
                // An empty or null product list counts as no update rather than raising an error.
                if (projectProducts != null  &&
                    projectProducts.size() > 0)
                {
                    ProjectProduct projectProduct = projectProducts.get(0);
                    
                    if (projectProduct != null)
                    {
                        ProjectUpdate projectUpdate = projectProduct.getProjectUpdate();
                        
                        if (projectUpdate != null)
                        {
                            result = true;
                        }
                    }
                }
            }
        }

        // False on every missing link; the callers rely on true to mean the cast and the
        // first-product lookup are valid.
        return result;
    }
}
