/*
 * Runs mute, switch, reset, shutdown and password on a selected controller. Each test checks the
 * result codes and the lines the StandIn records under the controller's uid, such as "[8A1F20]
 * beeper muted". Each test starts its own StandIn in try-with-resources. Confirmation and password
 * prompts read the scripted input in order, so every input string lists its answers in the order
 * the commands ask for them.
 */
package com.lib.raidcmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import jalterix.Device;

import org.junit.Test;

import testutil.FailingProxy;
import testutil.StandIn;

/** mute, reset, shutdown, switch and password on a selected controller. */
public class ControllerActionsTest {

    /**
     * Connects to the first controller, uid 8A1F20, and fails the test unless that returns 0; the
     * input is left for the prompts of later commands.
     */
    static Shell selected(StandIn s, String input) {
        Shell sh = new Shell(input);
        assertEquals(0, sh.run("connect 127.0.0.1:" + s.port + " 1"));
        return sh;
    }

    @Test
    public void muteAndSwitch() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Shell sh = selected(s, "");
            assertEquals(0, sh.run("mute"));
            assertTrue(s.printed("[8A1F20] beeper muted"));
            assertEquals(0, sh.run("switch 1"));
            assertTrue(sh.out().contains("switch Index:1"));
            // switch needs a numeric index: a missing one gives 3 and a non-number gives 4.
            assertEquals(3, sh.run("switch"));
            assertEquals(4, sh.run("switch x"));
        }
    }

    @Test
    public void resetAsksFirst() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            // The first reset reads "n" and returns 17 with the device still selected; here the
            // code comes straight from executeCommand rather than from the last printed result.
            Shell sh = selected(s, "n\ny\n");
            assertEquals(17, sh.rc.executeCommand("reset ctlr"));
            assertNotNull(sh.rc.m_device);
            // "reset ctlr flush" answers 3 without reading an answer, since the "y" is still there
            // for the next reset, which flushes, resets and deselects the device. The mute that
            // follows then finds no device (9).
            assertEquals(3, sh.run("reset ctlr flush"));
            assertEquals(0, sh.run("reset ctlr"));
            assertTrue(s.printed("[8A1F20] cache flushed"));
            assertTrue(s.printed("[8A1F20] controller reset"));
            assertNull(sh.rc.m_device);
            assertEquals(9, sh.run("mute"));
        }
    }

    @Test
    public void resetWithoutFlushAsksNothing() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Shell sh = selected(s, "");
            // flush=disable resets without a flush. A reset deselects the device, so the test
            // reconnects before the second reset, which flushes by default and, with -y, prints no
            // prompt.
            assertEquals(0, sh.run("reset controller flush=disable -y"));
            assertTrue(s.printed("[8A1F20] controller reset"));
            assertFalse(s.printed("cache flushed"));
            assertEquals(0, sh.run("connect 127.0.0.1:" + s.port + " 1"));
            assertEquals(0, sh.run("reset ctlr -y"));
            assertTrue(s.printed("[8A1F20] cache flushed"));
            assertFalse(sh.out().contains("(y or n)"));
        }
    }

    /**
     * The timeout fails the test instead of waiting without end if a request never answers.
     */
    @Test(timeout = 60000)
    public void resetRefusedByTheAgentEndsAndSaysSo() throws Exception {
        // Requests go through the FailingProxy on p.port. Each string added to p.fail names a
        // request the proxy fails, here the ones the inline comments call unlock and reset.
        try (StandIn s = new StandIn(StandIn.shippedData()); FailingProxy p = new FailingProxy(s.port)) {
            Shell sh = new Shell("");
            assertEquals(0, sh.run("connect 127.0.0.1:" + p.port + " 1"));
            p.fail.add("59"); // unlock
            // With unlock failing, the result is 3 as in resetAsksFirst. With reset failing, the
            // result is 1. The device stays selected both times, unlike after a reset that
            // succeeds.
            assertEquals(3, sh.rc.executeCommand("reset ctlr flush"));
            assertNotNull(sh.rc.m_device);
            p.fail.add("61"); // reset
            assertEquals(1, sh.rc.executeCommand("reset ctlr -y"));
            assertNotNull(sh.rc.m_device);
        }
    }

    @Test
    public void shutdownAsksUnlessY() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Shell sh = selected(s, "n\ny\n");
            // "n" declines with 17, and "y" flushes and shuts down. A further shutdown with -y
            // gives 21, because one is already in progress.
            assertEquals(17, sh.run("shutdown ctlr"));
            assertEquals(0, sh.run("shutdown ctlr"));
            assertTrue(sh.out().contains("Shut down the controller ? (y or n): "));
            assertTrue(s.printed("[8A1F20] cache flushed, controller shut down"));
            assertEquals(21, sh.run("shutdown ctlr -y"));
            assertTrue(sh.out().contains("Another shutdown is in progress."));
        }
    }

    @Test
    public void passwordChangesWhatSelects() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            // The input splits three, one, three. The first change has old "", new "new" and
            // confirm "other", so the confirmation fails. The second reads "x" as the old password
            // and fails. The third uses old "" with new and confirm both "new".
            Shell sh = selected(s, "\nnew\nother\nx\n\nnew\nnew\n");
            assertEquals(10, sh.run("password"));
            assertTrue(sh.out().contains("\rConfirm Password: Result 10, wrong password: Confirm password mismatch"));
            assertEquals(10, sh.run("password"));
            // A separate Device locks with the empty password and then unlocks; this passes only
            // while the password is still empty and no lock is held.
            Device other = new Device("127.0.0.1", s.port, 0x8A1F20, 0, (byte) 4, false, false, false);
            other.forceLock("", 0); // the refused changes released the lock
            other.unLock();
            assertEquals(0, sh.run("password"));
            assertTrue(s.printed("[8A1F20] password changed"));
            // Both the shell's current password and the one RaidToolLib keeps for the uid now hold
            // "new".
            assertEquals("new", sh.rc.m_strPasswd);
            // the password DISCONNECT restores when the controller becomes current again
            assertEquals("new", RaidToolLib.getPwd(0x8A1F20));
            // After the change the empty password is refused (10), and only the new one selects
            // the controller.
            assertEquals(10, sh.run("select uid=8A1F20 -p \"\""));
            assertEquals(0, sh.run("select uid=8A1F20 -p new"));
        }
    }
}
