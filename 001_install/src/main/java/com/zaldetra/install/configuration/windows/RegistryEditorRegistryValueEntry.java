package com.zaldetra.install.configuration.windows;

import com.zaldetra.install.configuration.AbstractEntry;
import com.zaldetra.install.utility.platform.windows.registry.RegistryValue;

/**
 * A value line ("name"=data or @=data) of a registry export; it belongs to the section above it.
 */
public class RegistryEditorRegistryValueEntry extends AbstractEntry
{
    RegistryEditorRegistryValueEntry(RegistryValue registryValue)
    {
        registryValue_ = registryValue;
    }

    /**
     * @return the value, with its name null for the default value (@)
     */
    public RegistryValue getRegistryValue()
    {
        return registryValue_;
    }

    private final RegistryValue registryValue_;
}
