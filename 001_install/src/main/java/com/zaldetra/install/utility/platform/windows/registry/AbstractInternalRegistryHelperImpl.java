package com.zaldetra.install.utility.platform.windows.registry;

import com.zaldetra.install.utility.io.ServerConnectionInformation;

/**
 * The registry operations an implementation carries out. serverConnectionInformation names a
 * remote machine and its login, null for this machine; is64Bit selects the 64-bit registry view.
 * int results are 0 on success and an error code otherwise.
 */
abstract class AbstractInternalRegistryHelperImpl
{
    /**
     * Creates the key and, with createChildren, its subkeys and values.
     */
    abstract int createRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean createChildren, boolean is64Bit);

    /**
     * Creates or replaces a value of the parent key.
     */
    abstract int createRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey parent, RegistryValue value, boolean is64Bit);

    /**
     * @return the names of the key's direct subkeys, an empty array for none, null on failure
     */
    abstract String[] readRegistrySubkeyNames(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean is64Bit);

    /**
     * @return the names of the key's values, an empty array for none, null on failure
     */
    abstract String[] readRegistryValueNames(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean is64Bit);

    /**
     * @return the value's data as text, null on failure
     */
    abstract String readRegistryValueValue(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit);

    /**
     * @return the value's REG_* datatype number
     */
    abstract int readRegistryValueDatatype(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit);

    /**
     * @return the key with its values and, with readSubkeys, its subkeys; null on failure
     */
    abstract RegistryKey readRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean readSubkeys, boolean is64Bit);

    /**
     * @return the value, null when it can't be read
     */
    abstract RegistryValue readRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey key, String valueName, boolean is64Bit);

    /**
     * Deletes the key; with deleteSubkeys also a key that has subkeys.
     */
    abstract int deleteRegistryKey(ServerConnectionInformation serverConnectionInformation, RegistryKey key, boolean deleteSubkeys, boolean is64Bit);

    /**
     * Deletes a value of the parent key.
     */
    abstract int deleteRegistryValue(ServerConnectionInformation serverConnectionInformation, RegistryKey parent, String valueName, boolean is64Bit);
}
