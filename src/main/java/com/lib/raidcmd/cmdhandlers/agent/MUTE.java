/*
 * Mutes the connected device's beeper under the device lock and prints the outcome through the
 * shared StdOutput. It takes the lock with the session password, calls miscMuteBeeper, releases
 * the lock and returns the code last set in stdOP: 0 on success, 1 if muting threw, or 13 if
 * locking failed.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class MUTE implements ICommand {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;

		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;

		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];

		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i] = st.nextToken();
			i++;
		}

		if (device == null)
			return RaidToolLib.DeviceNotConnected(raidcmd);

		try {

			// If locking fails, 13 is printed and returned before the device is touched, so no
			// unlock is attempted.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 13, "", null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		try {
			// A mute failure still falls through to unLock and returns the printed code 1.
			device.miscMuteBeeper();
			stdOP.setValues("", 1, 0, "", null, null);
			raidcmd.println(stdOP.getOutput());

		} catch (Exception e1) {

			stdOP.setValues("", 1, 1, "", null, null);
			raidcmd.println(stdOP.getOutput());
		}

		// An unlock failure is ignored and does not change the returned code.
		try {	
			device.unLock();
		} catch (AgentException e2) {
		}
		return stdOP.getRetCode();
	}
}
