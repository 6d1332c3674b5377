package com.zaldetra.install.utility.platform;

import com.zaldetra.install.utility.logging.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File permissions and links.
 */
public class FileSystemHelper
{
    /**
     * Lets everybody execute the file.
     *
     * @return whether the permission was set
     */
    public boolean allowExecute(File file)
    {
        return file.setExecutable(true, false);
    }

    /**
     * Creates a symbolic link pointing at the target. An existing file at the link's place is not
     * replaced.
     *
     * @return whether the link was created
     */
    public boolean createLink(File target, File link)
    {
        try
        {
            Files.createSymbolicLink(link.toPath(), target.toPath());
            return true;
        }
        catch (IOException | UnsupportedOperationException e)
        {
            Log.getInstance().logThrowable(this, "Failed to create link " + link, target.getPath(), e);
            return false;
        }
    }
}
