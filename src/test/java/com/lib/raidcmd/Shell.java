package com.lib.raidcmd;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.utils.Config;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import jalterix.Device;

/** A shell with scripted input and captured output, set up as Service.main sets it up. */
class Shell {

    static {
        // This is the same setup as Service.main. It runs once per JVM and is shared by every test
        // class.
        Config.initialize("RaidCmd.properties", Service.PROP_PREFIX);
        try {
            // The parameter file is UTF-16. A load failure stops Shell from initialising at all.
            RaidCmd.cliPropDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.parameter.properties"), "UTF-16");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    final RaidCmd rc;

    /** A new shell whose prompts read input; the session pool starts empty. */
    Shell(String input) {
        // The pool is static, so earlier tests' sessions are closed and removed here.
        for (Device d : RaidToolLib.getDevicePool()) {
            d.close();
        }
        RaidToolLib.getDevicePool().clear();
        // Autoflush means out() sees every line printed.
        rc = new RaidCmd(new BufferedReader(new StringReader(input)), new PrintStream(bytes, true));
    }

    /** Runs a line and returns the code of the last result printed. */
    int run(String line) {
        rc.executeCommand(line);
        // The code is the last printed result's code, not executeCommand's return value.
        return rc.stdOP.getRetCode();
    }

    String out() {
        return bytes.toString();
    }
}
