package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class implements the <tt>Connect</tt> RAIDCmd command.
 *
 */
public class CONNECT implements ICommand {

    /** The standard output */
    StdOutput stdOP;

    /**
     * Lists all devices of the given agent
     * @param source The source agent
     * @return String One numbered line per device
     */
    public static String listDevices(Agent source) {
        String returnstr = "";
        // Numbering starts at 1, so an agent with two devices yields lines starting "1: " and "2:
        // ", each ending in a newline. An agent with no devices yields an empty string.
        for (int i = 0; i < source.devices.size(); i++) {
            Device device = source.devices.get(i);
            returnstr += ((i + 1) + ": " + device.toString() + "\n");
        }
        return returnstr;
    }

    /**
     * Executes the given command by the given User
     *
     * @param raidcmd an RAIDCmd instance
     * @param strParams the parameters for the given command
     * @return exit code of command
     */
    /*
     * connect [agent_ip[:agent_port]] [device] [-p password] [-sesOff] [-notiOff] [-dsInitOff]
     */
    public int execute(RaidCmd raidcmd, String strParams) {
        int retCode = 0;
        Agent agent = null;
        String myIp = "";
        String selCmd = "";
        String myPort = "";
        String dev = "";
        // stdOP is refreshed from raidcmd on every call, so each error branch below formats its
        // message through the caller's output object.
        stdOP = raidcmd.stdOP;
        boolean isSESEnable = true;
        boolean isNotifyEnable = true;
        boolean isDSInitEnable = true;
        
        StringTokenizer st = new StringTokenizer(strParams, " "); // tokenize
        // user
        // input
        ArrayList<String> args = new ArrayList<String>();
        String[] arrayParms; // reserve for storing tokenized user input

        // Notifications start disabled and no branch turns them back on, so the agent is always
        // created with notify off and the select line always carries -notiOff.
        isNotifyEnable = false;

        isSESEnable = true;
        
        // Flags are matched case-insensitively wherever they appear and are removed, so the
        // positional tokens keep their order: address or device first, then device or -p, then the
        // password.
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            
            if (str.equalsIgnoreCase("-sesOff")) {
                isSESEnable = false;
            }
            else if (str.equalsIgnoreCase("-notiOff")) {
                isNotifyEnable = false;
            }
            else if (str.equalsIgnoreCase("-dsInitOff")) {
                isDSInitEnable = false;
            }
            else {
                args.add(str);
            }
        }
        
        arrayParms = args.toArray(new String[0]);
        
        try {
            try {
                // The default target is this host's address. It stays in effect when no argument
                // is given and is the address named in the failure message if that connection
                // fails.
                myIp = InetAddress.getLocalHost().getHostAddress();
            }
            catch (UnknownHostException e) {
                myIp = "127.0.0.1";
            }

            try {
                if (arrayParms.length > 0) {
                    // A bracketed form such as [fe80::1]:58630 is resolved from the text between
                    // the brackets. A port is taken only when a colon directly follows the closing
                    // bracket.
                    int idxLeftBr = arrayParms[0].indexOf("[");
                    int idxRightBr = arrayParms[0].indexOf("]");

                    if (idxLeftBr != -1 && idxRightBr != -1) {
                        // IPv6
                        myIp = InetAddress.getByName(arrayParms[0].substring(
                                idxLeftBr + 1, idxRightBr)).getHostAddress();

                        if (((idxRightBr + 1) < arrayParms[0].length())
                                && (arrayParms[0].charAt(idxRightBr + 1) == ':')) {
                            myPort = arrayParms[0].substring(idxRightBr + 2,
                                    arrayParms[0].length());
                        }
                    }
                    else {
                        String[] IP = null;

                        // The number of colon-separated parts decides the meaning. Two parts are
                        // host:port, and three to eight parts are an IPv6 literal with no port.
                        // Nine parts are a full eight-group IPv6 address plus a port, e.g.
                        // 1:2:3:4:5:6:7:8:58632 gives host 1:2:3:4:5:6:7:8 and port 58632. More
                        // than nine parts is rejected. ::1 splits into "", "" and "1", so it
                        // counts as three parts.
                        if (arrayParms[0].indexOf(":") != -1) {
                            IP = arrayParms[0].split(":");
                        }

                        if ((IP != null) && (IP.length >= 3) && (IP.length <= 9)) {
                            if (IP.length == 9) {
                                myIp = InetAddress.getByName(
                                    arrayParms[0].substring(0, arrayParms[0].lastIndexOf(":"))).getHostAddress();

                                myPort = arrayParms[0].substring(arrayParms[0].lastIndexOf(":") + 1, arrayParms[0].length());
                            }
                            else {
                                myIp =
                                    InetAddress.getByName(arrayParms[0]).getHostAddress();
                            }
                        }
                        else if (IP == null) {
                            myIp = InetAddress.getByName(arrayParms[0]).getHostAddress();
                        }
                        else if (IP.length == 2) {
                            myIp = InetAddress.getByName(IP[0]).getHostAddress();
                            myPort = IP[1];
                        }
                        else {
                            return RaidToolLib.invalidParamter(raidcmd, arrayParms[0]);
                        }
                    }
                }

                // The second positional token is either -p followed by the password, or a device
                // name that may be followed by -p and a password. Tokens after the password are
                // ignored.
                if (arrayParms.length > 1) {
                    if (arrayParms[1].equalsIgnoreCase("-p")) {
                        if (arrayParms.length > 2) {
                            selCmd = arrayParms[1] + " " + arrayParms[2];
                        }
                        else {
                            // Exit code 5 covers both a -p with nothing after it and a device
                            // followed by something other than -p.
                            stdOP.setValues("", 1, 5, raidcmd.getProperty("command_connect_without_pwd"), null, null);
                            raidcmd.println(stdOP.getOutput());
                            return 5;
                        }
                    }
                    else {
                        try {
                            dev = arrayParms[1];
                            if (arrayParms.length > 2) {
                                if (arrayParms[2].equalsIgnoreCase("-p")) {
                                    if (arrayParms.length > 3) {
                                        selCmd = arrayParms[2] + " " + arrayParms[3];
                                    }
                                    else {
                                        stdOP.setValues("", 1, 5, raidcmd.getProperty("command_connect_without_pwd"), null, null);
                                        raidcmd.println(stdOP.getOutput());
                                        return 5;
                                    }
                                }
                                else {
                                    stdOP.setValues("", 1, 5, raidcmd.getProperty("command_connect_has_to_specify"), null, null);
                                    raidcmd.println(stdOP.getOutput());
                                    return 5;
                                }
                            }
                        }
                        catch (NumberFormatException nfe) {
                            stdOP.setValues("", 1, 4, "", null, null);
                            raidcmd.println(stdOP.getOutput());
                            return 4;
                        }
                    }
                }

            }
            catch (UnknownHostException e) {
                // first argument is not a host: treat it as a device on the local agent
                try {
                    // Reaching here means resolving the first token failed, so the parsing of
                    // later tokens above was skipped. The same layout is read one position
                    // earlier: -p password, or device optionally followed by -p password.
                    if (arrayParms[0].equalsIgnoreCase("-p")) {
                        if (arrayParms.length > 1) {
                            selCmd = arrayParms[0] + " " + arrayParms[1];
                        }
                        else {
                            stdOP.setValues("", 1, 5, raidcmd.getProperty("command_connect_without_pwd"), null, null);
                            raidcmd.println(stdOP.getOutput());
                            return 5;
                        }
                    }
                    else {
                        dev = arrayParms[0];
                        if ((arrayParms.length > 1) && (arrayParms[1].equalsIgnoreCase("-p"))) {
                            if (arrayParms.length > 2) {
                                selCmd = arrayParms[1] + " " + arrayParms[2];
                            }
                            else {
                                stdOP.setValues("", 1, 5, raidcmd.getProperty("command_connect_without_pwd"), null, null);
                                raidcmd.println(stdOP.getOutput());
                                return 5;
                            }
                        }
                    }
                }
                catch (NumberFormatException nfe) {
                    return RaidToolLib.Fail(raidcmd, raidcmd.getProperty("command_connect_unable_to_connect") + " '" + arrayParms[0] + "'");
                }

                // The device is then looked for on the local agent, which replaces any address set
                // before the failed lookup.
                myIp = "127.0.0.1";
            }

            if (myPort.equalsIgnoreCase("")) {
                // no port given: try the SSL port first, then the plain one
                try {
                    // The fourth Agent argument is true only on this first attempt on 58630. An
                    // IOException moves to 58632 with it false, and a failure there is rethrown to
                    // the outer handler.
                    myPort = "58630";
                    agent = new Agent(myIp, Integer.parseInt(myPort),
                            (byte) 4, true, isSESEnable, isNotifyEnable);
                }
                catch (java.io.IOException ie) {
                    try {
                        myPort = "58632";
                        agent = new Agent(myIp, Integer.parseInt(myPort),
                                (byte) 4, false, isSESEnable, isNotifyEnable);
                    }
                    catch (java.io.IOException ie2) {
                        if (agent != null) {
                            agent.close();
                        }
                        agent = null;

                        throw ie2;
                    }
                }
            }
            else {
                try {
                    // An explicit port gets a single attempt with the fourth argument false; there
                    // is no fallback port.
                    agent = new Agent(myIp, Integer.parseInt(myPort),
                            (byte) 4, false, isSESEnable, isNotifyEnable);
                }
                catch (java.io.IOException ie) {
                    if (agent != null) {
                        agent.close();
                    }

                    agent = null;

                    throw ie;
                }
            }

            if (agent != null) {
                // login runs before getAllComm, which fills agent.devices read by the empty check
                // below.
                agent.login();

                agent.getAllComm();
                
                // An agent with no devices is an error only when arguments were given. Exit code 8
                // then names the first argument, or 'localhost' when that argument is -p, and the
                // agent is closed. With no arguments, the empty agent is kept and select still
                // runs.
                if(agent.devices.size()==0){
                    String desc = "";
                    
                    if (arrayParms.length != 0) {
                        for(int j=0; j<arrayParms.length; j++){
                            if (j == 0) {
                                if (arrayParms[j].equals("-p")) {
                                    desc += "'localhost'";
                                    
                                    stdOP.setValues("", 1, 8, desc, null, null);
                                    raidcmd.println(stdOP.getOutput());
                                    agent.close();
                                    return 8;
                                }
                            }
                        }
                        
                        desc += "'" + arrayParms[0] + "'";
                        
                        stdOP.setValues("", 1, 8, desc, null, null);
                        raidcmd.println(stdOP.getOutput());
                        agent.close();
                        return 8;
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure during resolution, connection or login closes a partly opened agent and
            // reports whatever address myIp holds at that moment.
            if (agent != null) {
                agent.close();
            }

            agent = null;

            return RaidToolLib.Fail(raidcmd, raidcmd.getProperty("command_connect_unable_to_connect") + " '" + myIp + "'");
        }

        raidcmd.m_agent = agent;

        if (agent != null) {
            try {
                String cmd = "select " + dev + " " + selCmd + (isSESEnable ? "" : " -sesOff") + (isNotifyEnable ? "" : " -notiOff") + (isDSInitEnable ? "" : " -dsInitOff");
                raidcmd.executeCommand(cmd);
            }
            catch (Exception e) {
                if (agent != null) {
                    agent.close();
                }

                agent = null;

                // A failing select closes the agent and returns a generic failure instead of the
                // initial exit code 0.
                return RaidToolLib.Fail(raidcmd);
            }
        }

        return retCode;
    }
}
