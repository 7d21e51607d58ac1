/*
 * Checks a numeric switch index for the selected device, then locks and unlocks the device and
 * prints a success status. The index is only parsed, not passed on, so the visible effect is the
 * lock round trip and code 0, or code 4 for a non-numeric index and 13 for a lock failure.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class SWITCH implements ICommand{
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		Device device = raidcmd.m_device;
		String password = raidcmd.m_strPasswd;
	    StringTokenizer st = new StringTokenizer(strParams, " ");
	    String[] arrayParms = new String[st.countTokens()]; 
	    int index = 0;
	    while(st.hasMoreTokens()){
	        String token = st.nextToken();
	        arrayParms[index] = token;
		    index ++;
	    }
	    if (device == null)
	        return RaidToolLib.DeviceNotConnected(raidcmd);
	    // This line prints before the argument count is checked, so it appears even for an
	    // incomplete command.
	    raidcmd.println("ready to switch--------------------");
	    if (arrayParms.length < 1)
	        return RaidToolLib.IncompleteCmd(raidcmd);
	    raidcmd.println("switch Index:"+ arrayParms[0]);
	    // the index must be numeric
	    try {
	        Integer.valueOf(arrayParms[0]).intValue();
	    } catch (NumberFormatException nfe) {
	        stdOP.setValues("", 1, 4, "", null, null );
	        raidcmd.println(stdOP.getOutput());
	        return 4;
	    }
		try {
			// Only an AgentException is caught here, giving return code 13.
			device.forceLock(password, 0);
		} catch (AgentException ae) {
			stdOP.setValues("", 1, 13, "", null, null );	 
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		// An exception while printing the status prints code 1 instead, yet execute still returns
		// 0.
		try{
			stdOP.setValues("", 1, 0, "", null, null );	
			raidcmd.println(stdOP.getOutput());
		}
		catch(Exception ee){
			stdOP.setValues("", 1, 1, "", null, null );
			raidcmd.println(stdOP.getOutput());
		}
		try{
			device.unLock();
		}
		catch(AgentException ae){
		}
        return 0;
	}

	StdOutput stdOP;
}
