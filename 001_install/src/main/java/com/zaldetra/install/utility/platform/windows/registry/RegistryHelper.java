package com.zaldetra.install.utility.platform.windows.registry;

/**
 * Shared entry point for reading the registry of this machine. The work is done by OsTool.exe
 * from the utilities directory; the 32-bit registry view is used.
 */
public class RegistryHelper
{
    /**
     * @return the shared instance
     */
    public static RegistryHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Reads a key with its values.
     *
     * @param key         the key to read, by head key and path
     * @param readSubkeys true to read the whole tree below the key as well
     * @return a new key holding what was read, or null when the key can't be read
     */
    public RegistryKey readRegistryKey(RegistryKey key, boolean readSubkeys)
    {
        return impl_.readRegistryKey(null, key, readSubkeys, false);
    }

    /**
     * Reads one value of a key.
     *
     * @param key       the key holding the value
     * @param valueName the value name, null for the default value
     * @return the value, or null when it can't be read
     */
    public RegistryValue readRegistryValue(RegistryKey key, String valueName)
    {
        return impl_.readRegistryValue(null, key, valueName, false);
    }

    private RegistryHelper()
    {
    }

    private static final RegistryHelper INSTANCE = new RegistryHelper();

    private final AbstractInternalRegistryHelperImpl impl_ = new ExecutableInternalRegistryHelperImpl();
}
