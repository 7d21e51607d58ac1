package com.lib.raidcmd;

import jalterix.Device;

import com.lib.raidcmd.utils.Config;

import java.io.File;
import java.io.FileInputStream;

import tool.UnicodeProperties;

public class Service {

    /**
     * The application name for the RaidCmd.
     */
    public final static String APPLICATION_NAME = new String("RaidCmd");

    
    /**
     * prefix for RaidCmd configuration.
     */
    protected final static String PROP_PREFIX = new String(APPLICATION_NAME + "." + "Handlers.");

    /**
     * Startup order: configuration first, then device properties, product sets and parameter help,
     * and only then the daemon.
     */
    public static void main(String args[]) {
        // get the host username, used to pick a user specific property file.
        String strUserName = System.getProperty("user.name");

        // read the user specific property file first, then fall back to the
        // default property file.
        if ((strUserName != null && Config.initialize(APPLICATION_NAME + ".properties." + strUserName, PROP_PREFIX))
                 || Config.initialize(APPLICATION_NAME + ".properties", PROP_PREFIX)) {

            // initialize device properties here
            try {
                // Failures here are ignored so that startup continues with whatever defaults
                // Device already holds.
                Device.initProperties();
            } catch (Exception e) {
            }

            // initial product sets here
            try {
                // Bundled default sets come from the classpath; a missing resource is silently
                // ignored.
                RaidCmd.cliSetsDef.load(RaidCmd.class.getResourceAsStream("default.sets"));
            } catch (Exception e) {
            }
            // A product.sets file in the working directory overrides the bundled sets when it can
            // be read.
            try (FileInputStream in = new FileInputStream(new File("product.sets"))) {
                RaidCmd.cliSets.load(in);
            } catch (Exception ex) {
                // If the local file is missing or unreadable, cliSets is replaced by the same
                // object Device.setsDef refers to, so anything later written to one is seen
                // through the other.
                RaidCmd.cliSets = Device.setsDef;
            }

            // initial command line help message here
            try {
                RaidCmd.cliPropDef = new UnicodeProperties();
                // Both help property sources are read as UTF-16; a file in another encoding will
                // not parse as intended.
                RaidCmd.cliPropDef.load(RaidCmd.class.getResourceAsStream("RaidCmd.parameter.properties"), "UTF-16");
            } catch (Exception e) {
            }
            try {
                RaidCmd.cliProp = new UnicodeProperties();
                // The local parameter.properties is optional; on failure cliProp stays an empty,
                // non-null instance.
                RaidCmd.cliProp.load(new FileInputStream(new File("parameter.properties")), "UTF-16");
            } catch (Exception e) {
            }
            // Fixed arguments that start RaidCmd in daemon mode.
            String config[] = {"cmd", "special","mainpair", "-daemon"};
            new RaidCmd(config);
        } else {
            // Reached only when neither property file could be initialized; nothing else starts.
            System.err.println("Could not read property file: " + APPLICATION_NAME + ".properties");
        }
    }
}
