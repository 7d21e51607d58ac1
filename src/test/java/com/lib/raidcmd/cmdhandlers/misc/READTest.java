/*
 * Runs the read command through RaidCmd.executeCommand against a StandIn server. It checks that an
 * XML configuration file in ISO-8859-1 is applied to the selected controller and that -r resets
 * it. It also checks the exit codes for a declined prompt, a missing or malformed file and no
 * connection. Each shell takes its prompt answers from a string and discards what it prints.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.utils.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import testutil.FailingProxy;
import testutil.StandIn;

public class READTest {

    /**
     * Loads the command-to-handler mapping once for the class, so that executeCommand can find
     * connect, select and read.
     */
    @BeforeClass
    public static void registry() {
        Config.initialize("RaidCmd.properties", "RaidCmd.Handlers.");
    }

    static RaidCmd shell(String input) {
        return new RaidCmd(new BufferedReader(new StringReader(input)), new PrintStream(new ByteArrayOutputStream()));
    }

    /**
     * Both commands must return 0 before read has a controller to work on in m_device.
     */
    static RaidCmd selected(StandIn s, String input) {
        RaidCmd cmd = shell(input);
        assertEquals(0, cmd.executeCommand("connect 127.0.0.1:" + s.port));
        assertEquals(0, cmd.executeCommand("select 1"));
        return cmd;
    }

    /**
     * The text is written in the encoding passed in. For CONFIG that must be ISO-8859-1 to match
     * its declaration, so ü is stored as one byte that the parser decodes back to ü.
     */
    static String file(String xml, String encoding) throws Exception {
        File f = File.createTempFile("cfg", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), xml.getBytes(encoding));
        return f.getPath();
    }

    /** The file declares ISO-8859-1; the firmware lets CacheMode and the mappings be restored, not the unique ID. */
    static final String CONFIG = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Controller name=\"x\">"
            + "<ControllerParameters name=\"p\"><Parameter name=\"ControllerName\">B\u00fcro</Parameter>"
            + "<Parameter name=\"ControllerUniqueID\">1</Parameter></ControllerParameters>"
            + "<HostLunSetting name=\"h\"><HostLun name=\"Host LUN\">Channel=3,ID=7,LUN=1</HostLun></HostLunSetting></Controller>";

    @Test
    public void readAppliesTheFileAndResetsWhenAsked() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            RaidCmd cmd = selected(s, "");
            String f = file(CONFIG, "ISO-8859-1");
            // The copy's name contains a space. It is wrapped in single quotes in the command
            // below so the path stays one argument.
            File spaced = new File(f + " copy");
            spaced.deleteOnExit();
            Files.copy(new File(f).toPath(), spaced.toPath());
            // -y answers the confirmation, so the empty input string is never read.
            assertEquals(0, cmd.executeCommand("read '" + spaced + "' -y"));
            assertTrue(s.printed("host LUN mappings set: Channel=3,ID=7,LUN=1"));
            cmd.m_device.initAllHostLuns();
            // The ü survives the ISO-8859-1 round trip. ControllerUniqueID keeps the controller's
            // own 8A1F20 rather than the file's value 1.
            assertEquals("B\u00fcro", cmd.m_device.parameters.get("ControllerName"));
            assertEquals("8A1F20", cmd.m_device.parameters.get("ControllerUniqueID"));

            // With -r the controller is reset after the file is applied, and the shell drops its
            // device, leaving m_device null.
            assertEquals(0, cmd.executeCommand("read " + f + " -r -y"));
            assertTrue(s.printed("controller reset"));
            assertNull(cmd.m_device);
        }
    }

    @Test(timeout = 60000)
    public void readWhoseResetIsRefusedEndsAndSaysSo() throws Exception {
        // Every request of this shell passes through the FailingProxy on its own port.
        try (StandIn s = new StandIn(StandIn.shippedData()); FailingProxy p = new FailingProxy(s.port)) {
            RaidCmd cmd = shell("");
            assertEquals(0, cmd.executeCommand("connect 127.0.0.1:" + p.port + " 1"));
            // With "61" in p.fail the reset is refused through the proxy. read still returns 0,
            // reports that the change waits for a reset, and keeps the device.
            p.fail.add("61");
            assertEquals(0, cmd.executeCommand("read " + file(CONFIG, "ISO-8859-1") + " -r -y"));
            assertTrue(cmd.stdOP.getOutput().contains("takes effect after the controller resets"));
            assertNotNull(cmd.m_device);
        }
    }

    /**
     * Each exit code is traced here. Without a connection the result is 9. Answering n to the
     * prompt gives 17. A missing file gives 11, and an unclosed XML element gives 1.
     */
    @Test
    public void declinedMissingMalformedAndUnconnectedGiveTheirCodes() throws Exception {
        String good = file(CONFIG, "ISO-8859-1");
        assertEquals(9, shell("").executeCommand("read " + good));
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            // "n\n" is the single answer, consumed by the first read, which has no -y.
            RaidCmd cmd = selected(s, "n\n");
            assertEquals(17, cmd.executeCommand("read " + good));
            assertEquals(11, cmd.executeCommand("read " + good + ".missing -y"));
            assertEquals(1, cmd.executeCommand("read " + file("<Controller><Parameter name=\"CacheMode\">", "UTF-8") + " -y"));
            cmd.m_device.initAllHostLuns();
            // After the malformed file, ControllerName still holds the shipped value, so nothing
            // from it was applied.
            assertEquals("ESVA-F60-A", cmd.m_device.parameters.get("ControllerName"));
        }
    }
}
