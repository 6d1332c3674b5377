package com.zaldetra.install.utility.platform.windows.registry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the registry operations against the OsTool.exe stand-in of the stubs module, linked into a
 * temporary utilities directory.
 */
public class RegistryHelperTest
{
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    @Before
    public void setUp() throws IOException
    {
        File ostool = new File("../stubs/utilities/bin/ostool/OsTool.exe").getCanonicalFile();
        Files.createSymbolicLink(new File(folder_.newFolder("bin", "ostool"), "OsTool.exe").toPath(), ostool.toPath());
        System.setProperty("install.utilities.dir", folder_.getRoot().getPath());
    }

    @After
    public void tearDown()
    {
        System.clearProperty("install.utilities.dir");
    }

    @Test
    public void createsReadsAndDeletesKeysAndValues()
    {
        ExecutableInternalRegistryHelperImpl impl = new ExecutableInternalRegistryHelperImpl();
        RegistryKey key = new RegistryKey(2, "SOFTWARE\\Test\\Server");
        RegistryKey subkey = new RegistryKey(2, "SOFTWARE\\Test\\Server\\Sub");
        subkey.addValue(new RegistryValue("Paths", "a\u0000b", 7));
        key.addSubkey(subkey);
        key.addValue(new RegistryValue("InstallDir", "C:\\AR \"7\"", 1));
        key.addValue(new RegistryValue("Port", "10", 4));
        assertEquals(0, impl.createRegistryKey(null, key, true, false));

        RegistryKey read = RegistryHelper.getInstance().readRegistryKey(new RegistryKey(2, "SOFTWARE\\Test\\Server"), true);
        assertEquals("C:\\AR \"7\"", read.getValue("InstallDir").getValue());
        assertEquals(4, read.getValue("Port").getDatatype());
        assertEquals("10", read.getValue("Port").getValue());
        RegistryValue paths = read.getSubkeys().get(0).getValue("Paths");
        assertEquals("a\u0000b" + RegistryValue.REG_MULTI_SZ_TERMINATOR, paths.getValue());
        assertEquals(7, paths.getDatatype());
        assertEquals("10", RegistryHelper.getInstance().readRegistryValue(key, "Port").getValue());
        assertArrayEquals(new String[] {"Sub"}, impl.readRegistrySubkeyNames(null, key, false));

        assertEquals(0, impl.deleteRegistryValue(null, key, "Port", false));
        assertNull(RegistryHelper.getInstance().readRegistryValue(key, "Port"));
        assertArrayEquals(new String[] {"InstallDir"}, impl.readRegistryValueNames(null, key, false));

        assertEquals(0, impl.deleteRegistryKey(null, key, true, false));
        assertNull(RegistryHelper.getInstance().readRegistryKey(key, true));
    }

    @Test
    public void anOperationWhoseToolCannotStartFails()
    {
        System.setProperty("install.utilities.dir", new File(folder_.getRoot(), "bin").getPath());
        ExecutableInternalRegistryHelperImpl impl = new ExecutableInternalRegistryHelperImpl();
        RegistryKey key = new RegistryKey(2, "SOFTWARE\\Test\\Server");
        key.addValue(new RegistryValue("Port", "10", 4));
        assertNotEquals(0, impl.createRegistryKey(null, key, true, false));
        assertNotEquals(0, impl.createRegistryValue(null, key, key.getValue("Port"), false));
        assertNotEquals(0, impl.deleteRegistryValue(null, key, "Port", false));
        assertNotEquals(0, impl.deleteRegistryKey(null, key, true, false));
    }
}
