package com.zaldetra.install.configuration.windows;

import com.zaldetra.install.configuration.AbstractEntry;
import com.zaldetra.install.utility.platform.windows.registry.RegistryKey;

/**
 * A "[HIVE\path]" section line of a registry export.
 */
public class RegistryEditorRegistryKeyEntry extends AbstractEntry
{
    RegistryEditorRegistryKeyEntry(RegistryKey registryKey)
    {
        registryKey_ = registryKey;
    }

    /**
     * @return the key of the section, without subkeys or values
     */
    public RegistryKey getRegistryKey()
    {
        return registryKey_;
    }

    private final RegistryKey registryKey_;
}
