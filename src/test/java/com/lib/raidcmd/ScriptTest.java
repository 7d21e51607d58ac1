/*
 * Tests the RaidCmd prompt loop, script files run by runscript, sleep, the single-line run command
 * and commands given before any connect. Scripts are written to temporary files by script(). Each
 * echoed command follows a "RAIDCmd:> " prompt in the captured output, and most asserts match
 * against those lines.
 */
package com.lib.raidcmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

import testutil.StandIn;

/** The prompt loop, runscript, sleep, the single-line runner and commands typed before connect. */
public class ScriptTest {

    /**
     * Writes the text to a new temporary file, deleted when the JVM exits, and returns its path
     * for runscript.
     */
    static String script(String text) throws Exception {
        File f = File.createTempFile("script", ".sc");
        f.deleteOnExit();
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    @Test
    public void promptLoopRunsUntilExitAndSurvivesAThrowingHandler() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            // Built only to clear the pool and run Shell's static setup; the loop below uses its
            // own RaidCmd and output stream.
            new Shell("");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The input lines, in order, are a connect, a run with only a comma, an unknown
            // command, Exit, and a mute that must never run.
            RaidCmd rc = new RaidCmd(new BufferedReader(new StringReader("connect 127.0.0.1:" + s.port + " 1\nrun ,\nnosuch x\nExit\nmute\n")), new PrintStream(bytes));
            rc.daemon();
            // Output from the connect comes before this tail. The empty run list fails with 1 and
            // the unknown command gives 5. Exit prints no result and stops the reading, so the
            // mute after it reaches no controller.
            assertTrue(bytes.toString().endsWith("RAIDCmd:> Result 1, failed\nRAIDCmd:> Result 5, invalid parameter: unknown command 'nosuch'\nRAIDCmd:> "));
            assertFalse(s.printed("beeper muted"));
        }
    }

    @Test
    public void runscriptRunsEachLineSkippingComments() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            // The // and ** lines are skipped without an echo. The first mute runs before the
            // connect and gives 9, the second mutes 8A1F20, and runscript still returns 0.
            String file = script("// connect first\nmute\n** then\nconnect 127.0.0.1:" + s.port + " 1\nmute\n");
            Shell sh = new Shell("");
            assertEquals(0, sh.rc.executeCommand("runscript " + file));
            assertTrue(sh.out().contains("\nRAIDCmd:> mute\nResult 9"));
            assertFalse(sh.out().contains("connect first"));
            assertFalse(sh.out().contains("then"));
            assertTrue(s.printed("[8A1F20] beeper muted"));
        }
    }

    @Test
    public void runscriptStopsAtTheFirstFailureWithI() throws Exception {
        String file = script("// c\nmute\nsleep x\n");
        Shell sh = new Shell("");
        // -i stops at the first failing line: mute fails before any connect, so sleep is never
        // echoed. With -iln the echo carries the file's line number, [2] for mute after the
        // comment line, and the path may be quoted.
        sh.rc.executeCommand("runscript " + file + " -i");
        assertTrue(sh.out().contains("RAIDCmd:> mute\n"));
        assertFalse(sh.out().contains("sleep"));
        sh.rc.executeCommand("runscript '" + file + "' -iln");
        assertTrue(sh.out().contains("RAIDCmd:> [2] mute\n"));
        // An unknown option gives 5, and a missing file gives 11 with a message naming the file.
        assertEquals(5, sh.run("runscript " + file + " -x"));
        assertEquals(11, sh.run("runscript " + file + ".missing"));
        assertTrue(sh.out().contains("Cannot find the script '" + file + ".missing'"));
    }

    @Test
    public void sleepWaitsTheSeconds() {
        Shell sh = new Shell("");
        long start = System.currentTimeMillis();
        // sleep returns 0 after at least 1000 ms; a non-numeric count gives 1.
        assertEquals(0, sh.rc.executeCommand("sleep 1"));
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(1, sh.rc.executeCommand("sleep x"));
    }

    @Test
    public void singleLineConnectsThenRunsEachCommand() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Shell sh = new Shell("");
            // The first comma-separated item connects with address, index and password, and the
            // rest run in order even with a space before disconnect; afterwards the pool is empty.
            sh.rc.executeCommand("run 127.0.0.1:" + s.port + " 2 -p secret,mute, disconnect");
            assertTrue(sh.out().contains("ESVA F20 (uid 8A1F21, device 1) selected."));
            assertTrue(s.printed("[8A1F21] beeper muted"));
            assertTrue(sh.out().contains("Disconnect from 127.0.0.1"));
            assertEquals(0, RaidToolLib.getDeviceCount());
        }
    }

    @Test
    public void commandsBeforeConnectAnswerNotConnected() {
        Shell sh = new Shell("");
        // Passing the command as the assert message names it if it fails; each command must answer
        // 9 while no session exists.
        for (String cmd : new String[] {"select 1", "disconnect", "mute", "reset ctlr -y", "shutdown ctlr -y", "password", "switch 1"}) {
            assertEquals(cmd, 9, sh.run(cmd));
        }
        assertTrue(sh.out().contains("Result 9, no device connected"));
    }
}
