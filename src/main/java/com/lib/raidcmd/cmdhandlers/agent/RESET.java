/*
 * Resets the RAID controller. After checking the device and the argument count, it locks the
 * device and parses an optional -y and flush=enable or flush=disable, in either order. It asks for
 * confirmation unless -y was given, then hands the reset to a ResetThread. That thread clears
 * raidcmd.m_device when the reset completes, so the field is checked afterwards to choose between
 * success (0, with a reconnect message) and failure. Every return after locking, other than
 * success, attempts an unlock first.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class RESET implements ICommand {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {

		stdOP = raidcmd.stdOP;

		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;

		// StringTokenizer skips empty tokens, so repeated spaces between arguments do not produce
		// blank parameters.
		StringTokenizer st = new StringTokenizer(strParams, " ");
		String[] arrayParms = new String[st.countTokens()];
		
		// To detect reset thread was execute completely or not.
		ResetThread m_resetThread = null;
		
		int i = 0;
		while (st.hasMoreTokens()) {
			arrayParms[i] = st.nextToken();
			i++;
		}

		if (device == null) {
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}

		// One to three tokens are accepted: the target plus up to two options; with four or more,
		// the fourth token is reported as the invalid one.
		if (arrayParms.length < 1) {
			return RaidToolLib.IncompleteCmd(raidcmd);
		} else if (arrayParms.length > 3) {
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[3]);
		}
		
		try {
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 13,"", null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}

		// Only "ctlr" or "controller" is a valid target; anything else prints code 5, unlocks and
		// returns 5.
		if (arrayParms[0].equalsIgnoreCase("ctlr") 
			|| arrayParms[0].equalsIgnoreCase("controller")) {
			
			// These defaults mean a flushing reset; with only the target given, the final else
			// branch below makes it prompt first.
			String withOrWithout  = "with";
			boolean ask    = false;
			boolean flush  = true;
			boolean wrong  = false;
			
			if (arrayParms.length == 2) {
				// With two tokens, -y alone skips the prompt and keeps flushing. A flush option
				// given alone still prompts, and the prompt text names the chosen mode.
				if (arrayParms[1].equalsIgnoreCase("-y")) {
					ask = false;
				} else if (arrayParms[1].equalsIgnoreCase("flush=enable")) {
					withOrWithout = "with";
					ask = true;
				} else if (arrayParms[1].equalsIgnoreCase("flush=disable")) {
					withOrWithout = "without";
					ask   = true;
					flush = false;
				} else {
					wrong = true;
				}
			} else if (arrayParms.length == 3) {
				// With three tokens, -y must pair with one flush option in either order. For
				// example, 'ctlr flush=disable -y' gives ask=false and flush=false, while two
				// flush options or two -y tokens set wrong.
				if ( (arrayParms[1].equalsIgnoreCase("-y") && arrayParms[2].equalsIgnoreCase("flush=enable"))
						|| arrayParms[1].equalsIgnoreCase("flush=enable") && arrayParms[2].equalsIgnoreCase("-y")) {
					ask = false;
				} else if ((arrayParms[1].equalsIgnoreCase("-y") && arrayParms[2].equalsIgnoreCase("flush=disable"))
						|| arrayParms[1].equalsIgnoreCase("flush=disable") && arrayParms[2].equalsIgnoreCase("-y")) {
					ask = false;
					flush = false;
				} else {
					wrong = true;
				}
			} else {
				ask = true;
			}
			
			// An invalid option returns 3 even when unLock throws.
			if (wrong) {
				try {
					stdOP.setValues("", 1, 3,
							raidcmd.getProperty("general_output_use_help"), null,
							null);
					raidcmd.println(stdOP.getOutput());
					device.unLock();
					return 3;
				} catch (AgentException e1) {}
				return 3;
			}
			
			if (ask) {
				PromptMessage prompt = new PromptMessage(raidcmd, 
						"Are you sure to reset controller " +withOrWithout+" flush cache? (y or n)");
				if (!prompt.DoAsk("y", "n")) {
					stdOP.setValues("", 1, 17, "", null, null);
					raidcmd.println(stdOP.getOutput());
					try { 
						device.unLock(); 
					} catch (AgentException e) {}
					return 17;
				}
			}

			// Tstart itself waits up to 20 × 500 ms (about 10 s) for the thread and interrupts it
			// if it is still alive; the loop below then polls until canBeReturn is set.
			m_resetThread = new ResetThread(raidcmd);
			m_resetThread.setFlush(flush);
			m_resetThread.Tstart();

			// This blocks until the thread sets canBeReturn, which it does however it ends. A
			// device still selected means the reset failed: the lock is released and 1 returned.
			try {
				while(!m_resetThread.canBeReturn)
					Thread.sleep(500);
			} catch (Exception e0) {}
			if (raidcmd.m_device != null) {
				try {
					device.unLock();
				} catch (AgentException e) {}
				return RaidToolLib.Fail(raidcmd);
			}

			stdOP.setValues("", 1, 0,
					raidcmd.getProperty("command_reset_re_connect_after_ready"), null, null);
			raidcmd.println(stdOP.getOutput());

			return 0;
		} else {
			// The rejected target is echoed in quotes with code 5.
			stdOP.setValues("", 1, 5, "'" + arrayParms[0] + "'", null, null);
			raidcmd.println(stdOP.getOutput());
		}
		try {
			device.unLock();
		} catch (AgentException e) {}
		return 5;
	}
}
