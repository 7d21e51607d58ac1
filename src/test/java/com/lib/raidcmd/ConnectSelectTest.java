/*
 * Drives a Shell through connect, select and disconnect against the two controllers of
 * StandIn.shippedData(), checking each line's result code, the printed text and the session state
 * left in RaidCmd and RaidToolLib. One StandIn serves the whole class: it is started before the
 * first test and closed after the last. Each Shell built clears the shared device pool, so every
 * test begins with no sessions. Select indices count from 1, while disconnect indices count from
 * 0.
 */
package com.lib.raidcmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testutil.StandIn;

/** connect, select and disconnect against the shipped two controllers. */
public class ConnectSelectTest {

    static StandIn s;
    static String at;

    @BeforeClass
    public static void start() throws Exception {
        s = new StandIn(StandIn.shippedData());
        at = "127.0.0.1:" + s.port;
    }

    @AfterClass
    public static void stop() {
        s.close();
    }

    @Test
    public void connectOpensTheControllerOnTheGivenPort() {
        Shell sh = new Shell("");
        // Index 1 picks the first listed controller, uid 8A1F20, and the selected device's agent
        // keeps the port given after the colon.
        assertEquals(0, sh.run("connect " + at + " 1"));
        assertTrue(sh.out().contains("ESVA F60 (uid 8A1F20, device 0) selected."));
        assertEquals(s.port, sh.rc.m_device.getAgent().port);
        // The command word is matched without regard to case, and a bracketed IPv6 address with a
        // port is accepted; the two connects leave two entries in the pool.
        assertEquals(0, sh.run("CONNECT [::1]:" + s.port + " 2 -p secret"));
        assertEquals(0x8A1F21, sh.rc.m_device.getUID());
        assertEquals(2, RaidToolLib.getDeviceCount());
    }

    @Test
    public void wrongPasswordGives10AndNoSelection() {
        Shell sh = new Shell("");
        // A refused password gives 10 and leaves nothing selected.
        assertEquals(10, sh.run("connect " + at + " 2 -p wrong"));
        assertTrue(sh.out().contains("The password is incorrect."));
        assertNull(sh.rc.m_device);
    }

    @Test
    public void passwordTypedAtThePrompt() {
        // Without -p the password is read from the input: the first connect reads "wrong" and
        // returns 10, and the second reads "secret".
        Shell sh = new Shell("wrong\nsecret\n");
        assertEquals(10, sh.run("connect " + at + " 2"));
        assertEquals(0, sh.run("connect " + at + " 2"));
        // Scripted input is not echoed, so the result line follows the prompt on the same line.
        assertTrue(sh.out().contains("Password: Result 0, success: ESVA F20"));
        assertEquals("secret", sh.rc.m_strPasswd);
    }

    @Test
    public void noAgentAtTheAddress() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so connect fails with 1 and keeps no agent.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Shell sh = new Shell("");
        assertEquals(1, sh.run("connect 127.0.0.1:" + port));
        assertTrue(sh.out().contains("Unable to connect to '127.0.0.1'"));
        assertNull(sh.rc.m_agent);
    }

    @Test
    public void selectByIndexAndByUid() {
        Shell sh = new Shell("");
        sh.run("connect " + at + " 1");
        // A quoted password is accepted, and uid= takes the hex uid in lower case.
        assertEquals(0, sh.run("select 2 -p 'secret'"));
        assertEquals(0x8A1F21, sh.rc.m_device.getUID());
        assertEquals(0, sh.run("select uid=8a1f20"));
        assertEquals(0x8A1F20, sh.rc.m_device.getUID());
    }

    @Test
    public void twoControllersNeedAChoice() {
        Shell sh = new Shell("");
        // With two controllers and no index, connect lists them numbered from 1 and returns 1 with
        // nothing selected; an index past the list or an unknown uid gives 8.
        assertEquals(1, sh.run("connect " + at));
        assertTrue(sh.out().contains("1: ESVA F60 (uid 8A1F20, device 0)\n2: ESVA F20 (uid 8A1F21, device 1)"));
        assertNull(sh.rc.m_device);
        assertEquals(8, sh.run("select 3"));
        assertEquals(8, sh.run("select uid=99"));
    }

    @Test
    public void disconnectOneSessionMovesToTheNextLeft() {
        Shell sh = new Shell("");
        sh.run("connect " + at + " 1");
        sh.run("select 2 -p secret");
        // Index 1 is the second session, the selected 8A1F21. Once it is gone, 8A1F20 becomes
        // current with the empty password it was connected with, and the password kept for 8A1F21
        // is dropped.
        assertEquals(0, sh.run("disconnect 1"));
        assertTrue(sh.out().contains("Disconnect from 127.0.0.1"));
        assertEquals(0x8A1F20, sh.rc.m_device.getUID());
        assertEquals("", sh.rc.m_strPasswd);
        assertNull(RaidToolLib.getPwd(0x8A1F21));
    }

    @Test
    public void disconnectAListThenAll() {
        Shell sh = new Shell("");
        sh.run("connect " + at + " 1");
        sh.run("select 2 -p secret");
        sh.run("select 1");
        // Indices 0 and 1 disconnect two sessions and leave the pool's count at one; a bare
        // disconnect then ends the rest and clears the selection.
        assertEquals(0, sh.run("disconnect 0,1"));
        assertTrue(sh.out().contains("Disconnect 2 session(s)"));
        assertEquals(1, RaidToolLib.getDeviceCount());
        sh.run("select 2 -p secret");
        assertEquals(0, sh.run("disconnect"));
        assertEquals(0, RaidToolLib.getDeviceCount());
        assertNull(sh.rc.m_device);
    }

    @Test
    public void disconnectABadIndex() {
        Shell sh = new Shell("");
        sh.run("connect " + at + " 1");
        // With one session, index 1 is out of range (8) and a non-number is an invalid parameter
        // (5); neither removes the session.
        assertEquals(8, sh.run("disconnect 1"));
        assertEquals(5, sh.run("disconnect x"));
        assertEquals(1, RaidToolLib.getDeviceCount());
    }
}
