package com.lib.raidcmd;

import jalterix.Agent;
import jalterix.Device;

import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import com.lib.raidcmd.utils.Config;
import com.lib.raidcmd.utils.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Properties;

import tool.UnicodeProperties;

/**
 * The command shell: reads a line, finds its handler in the registry (RaidCmd.properties, through
 * Config) and runs it against this shell's state.
 */
public class RaidCmd {

    /**
     * These settings and message tables are static, so every shell in the process shares the same
     * bundled and local values.
     */
    public static Properties cliSetsDef = new Properties();
    public static Properties cliSets = new Properties();
    public static UnicodeProperties cliPropDef = new UnicodeProperties();
    public static UnicodeProperties cliProp = new UnicodeProperties();

    public StdOutput stdOP = new StdOutput();
    public Agent m_agent = null;
    public Device m_device = null;
    public String m_strPasswd = "";
    /** Where commands and prompts read their input. */
    public BufferedReader buf;
    /** Where the shell prints. */
    public PrintStream out;

    /** Enclosures of the selected controller; SELECT clears it. */
    public ArrayList<Object> enclosure = new ArrayList<Object>();
    public boolean supportSnapshot = false;
    public boolean supportIscsiIQN = false;

    /** Reads System.in and prints to System.out; "-daemon" runs the prompt loop. */
    public RaidCmd(String[] args) {
        // With "-daemon" the prompt loop runs inside this constructor, so the constructor returns
        // only after end of input or "exit".
        this(new BufferedReader(new InputStreamReader(System.in)), System.out);
        for (String arg : args) {
            if (arg.equals("-daemon")) {
                daemon();
            }
        }
    }

    public RaidCmd(BufferedReader in, PrintStream out) {
        this.buf = in;
        this.out = out;
    }

    /** Prompts, reads a line and runs it, until end of input or "exit". */
    public void daemon() {
        while (true) {
            print("RAIDCmd:> ");
            String line;
            try {
                line = buf.readLine();
            } catch (IOException e) {
                break;
            }
            // A null line means end of input. "exit" is matched after trimming and in any case, so
            // "  EXIT " also stops the loop.
            if (line == null || line.trim().equalsIgnoreCase("exit")) {
                break;
            }
            executeCommand(line);
        }
    }

    /** Runs one command line and returns its code. */
    public int executeCommand(String line) {
        // The line splits once, at the first run of whitespace. "select  0 -p x" gives command
        // "select" and params "0 -p x", with the spacing inside params kept.
        String[] words = line.trim().split("\\s+", 2);
        // A blank line returns 0 and prints no result line.
        if (words[0].length() == 0) {
            return 0;
        }
        // The command is lowered before the lookup, so registry keys must be lower case to be
        // found.
        String command = words[0].toLowerCase();
        String params = words.length > 1 ? words[1] : "";
        String handler = Config.getProperty(command);
        Class<?> cls = handler == null ? null : Helper.getClassForName(handler);
        Object cmd = null;
        try {
            if (cls != null) {
                cmd = cls.getDeclaredConstructor().newInstance();
            }
        } catch (Exception e) {
        }
        // A missing key, a class that cannot be loaded or built, and a class that is not an
        // ICommand all end as the same "unknown command" result, code 5.
        if (!(cmd instanceof ICommand)) {
            return RaidToolLib.invalidParamter(this, "unknown command '" + words[0] + "'");
        }
        // Any exception from the handler ends as the plain failure result, code 1, and its message
        // is not printed.
        try {
            return ((ICommand) cmd).execute(this, params);
        } catch (Exception e) {
            return RaidToolLib.Fail(this);
        }
    }

    /** A message text: the local one first, then the bundled one, else "". */
    public String getProperty(String key) {
        // A local entry wins even when its value is empty, since only a missing key falls back to
        // the bundled one.
        String value = cliProp.getProperty(key);
        if (value == null) {
            value = cliPropDef.getProperty(key);
        }
        return value == null ? "" : value;
    }

    /**
     * Each print flushes so a prompt shows before the next readLine blocks.
     */
    public void print(String s) {
        out.print(s);
        out.flush();
    }

    public void println(String s) {
        out.println(s);
        out.flush();
    }

    public void println() {
        out.println();
        out.flush();
    }

    public boolean supportSnapshot() {
        return supportSnapshot;
    }

    /** Nothing here reads JBODs or enclosures from the controller, so none is kept. */
    public void setJBODAndEnclosure() {
    }

    /** Nothing in the shell changes its view by model name. */
    public void setUpViewByModelName() {
    }
}
