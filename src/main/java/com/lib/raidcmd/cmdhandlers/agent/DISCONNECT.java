/*
 * Ends one or more device sessions and keeps raidcmd's current device, agent and password
 * consistent afterwards. execute accepts either no argument, which disconnects every pooled
 * session, or one comma-separated list of session indices. Each chosen device is removed from the
 * pool, and its agent and device are closed. If the current device was among them, the pool entry
 * at index 0 becomes current.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.DeviceSession;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class implements the <tt>DISCONNECT</tt> RAIDCmd command.
 *
 */

public class DISCONNECT implements ICommand {
    /** The standard output */
    StdOutput stdOP;

    /**
     * Executes the given command by the given User
     *
     * @param raidcmd an RAIDCmd instance
     * @param strParams the parameters for the given command
     * @return exit code of command
     */
    public int execute(RaidCmd raidcmd, String strParams) {
        // A current device is required before any argument is read.
        if (raidcmd.m_device == null) {
            return RaidToolLib.DeviceNotConnected(raidcmd);
        }

        StringTokenizer st = new StringTokenizer(strParams, " "); // tokenize
        // user
        // input
        String[] arrayParms = new String[st.countTokens()]; // reserve for
        // storing tokenized
        // user input

        int i = 0;
        while (st.hasMoreTokens()) {
            arrayParms[i] = st.nextToken();
            i++;
        }

        ArrayList<Device> deviceToRemove = new ArrayList<Device>();
        if (arrayParms.length == 1) {
            int index = -1;
            // A list such as 1,3,1 yields indices 1, 3 and 1, and the repeat is dropped by the
            // contains check. A non-numeric entry, as in 1,x, rejects the whole argument.
            String[] idxs = arrayParms[0].split("[,]");
            DeviceSession s = null;
            for (int j = 0; j < idxs.length; j++) {
                try {
                    index = Integer.parseInt(idxs[j]);
                    if (((s = RaidToolLib.getDeviceByIdxIncludeJBOD(index)) != null) && (s.getDevice() != null)) {
                        // only sessions that are not JBOD members can be disconnected
                        if (s.getJBODIndex() < 0) {
                            if (!deviceToRemove.contains(s.getDevice())) {
                                deviceToRemove.add(s.getDevice());
                            }
                        } else {
                            // An index naming a JBOD member, or no session at all, aborts before
                            // anything is closed, because removal starts only after the whole list
                            // has been checked.
                            return RaidToolLib.notExist(raidcmd, "No such session for device '" + idxs[j] + "'");
                        }
                    }
                    else {
                        return RaidToolLib.notExist(raidcmd, "No such session for device '" + idxs[j] + "'");
                    }
                }
                catch (NumberFormatException e) {
                    return RaidToolLib.invalidParamter(raidcmd, arrayParms[0]);
                }
            }
        }
        else if (arrayParms.length > 1) {
            return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
        }
        // no index given: disconnect every session
        if (deviceToRemove.size() == 0) {
            // The pool is cloned because removeDeviceInPool changes the pool while this list is
            // being iterated.
            deviceToRemove = (ArrayList<Device>) RaidToolLib.getDevicePool().clone();
        }

        int sessionCount = 0;
        String ip = "";
        // A single device reports its agent IP, and several report a count, e.g. three sessions
        // give "Disconnect 3 session(s)".
        if (deviceToRemove.size() == 1) {
            ip = deviceToRemove.get(0).getAgent().getIP();
        }
        
        if (deviceToRemove.size() > 1) {
            sessionCount = deviceToRemove.size();
        }

        for (Device d : deviceToRemove) {
            // Disconnecting the current device also closes raidcmd's agent and clears the stored
            // password, so no stale session stays selected.
            if (d == raidcmd.m_device) {
                raidcmd.m_device = null;

                raidcmd.m_agent.close();
                raidcmd.m_agent = null;
                raidcmd.m_strPasswd = "";
            }

            // Exceptions are swallowed per device, so one failing close does not stop the
            // remaining devices from being removed.
            try {
                RaidToolLib.removeDeviceInPool(d);
                d.getAgent().close();
                d.close();

                // The password is kept while another pooled device still has the same UID, since
                // that session can still use it.
                if (RaidToolLib.getDeviceByUID(d.getUID()) == null) {
                    RaidToolLib.rmPwd(d.getUID());
                }
            }
            catch (Exception e) {
            }
        }

        try {
            // When the current device was removed and sessions remain, the entry at index 0
            // becomes current with its agent and stored password. Any failure here leaves all
            // three cleared.
            if ((RaidToolLib.getDeviceCount() > 0) && (raidcmd.m_device == null)) {
                raidcmd.m_device = RaidToolLib.getDeviceByIdx(0);
                raidcmd.m_agent = raidcmd.m_device.getAgent();
                raidcmd.m_strPasswd = RaidToolLib.getPwd(raidcmd.m_device.getUID());
            }
        }
        catch (Exception e) {
            raidcmd.m_device = null;
            raidcmd.m_agent = null;
            raidcmd.m_strPasswd = "";
        }

        deviceToRemove.clear();

        try {
            System.gc();
        }
        catch (Exception e) {

        }

        if (sessionCount > 0) {
            return RaidToolLib.Successful(raidcmd, "Disconnect " + sessionCount + " session(s)");
        }
        if (ip.length() > 0) {
            return RaidToolLib.Successful(raidcmd, "Disconnect from " + ip);
        }
        return RaidToolLib.Successful(raidcmd);
    }
}
