/*
 * Shuts down or resets the selected controller after locking it with the session password. execute
 * splits the arguments on spaces, requires a first token and a connected device, and acts only
 * when that token is ctlr or controller, asking y or n unless -y follows; every path that obtained
 * the lock unlocks before returning.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.util.StringTokenizer;

public class SHUTDOWN implements ICommand{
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
		if (arrayParms.length < 1) {
			return RaidToolLib.IncompleteCmd(raidcmd);
		}
		if(device==null) {	
			return RaidToolLib.DeviceNotConnected(raidcmd);
		}

		try {
			// Any lock failure, not only an AgentException, gives code 13 and nothing more is
			// attempted.
			device.forceLock(password, 0);
		} catch (Exception e) {
			stdOP.setValues("", 1, 13, "", null, null );	 
			raidcmd.println(stdOP.getOutput());
			return 13;
		}
		// Any other first token does only the lock and unlock and returns 0.
		if( arrayParms[0].equalsIgnoreCase("ctlr") || arrayParms[0].equalsIgnoreCase("controller") ){
			try{
				if( arrayParms.length<2 || !arrayParms[1].equalsIgnoreCase("-y")){
					PromptMessage prompt = new PromptMessage(raidcmd, raidcmd.getProperty("command_shutdown_q") + " ? (y or n)");
					if(!prompt.DoAsk("y", "n")){
						stdOP.setValues("", 1, 17, "", null, null );	 
						raidcmd.println(stdOP.getOutput());
						device.unLock();
						return 17;
					}
				}
				try{
					// Errors from the reset are only printed, code 1 for agent errors and 21 for
					// EI errors, and execute still returns 0; EI status 1 or 2 means another
					// shutdown is in progress.
					device.miscResetShutdownController(3);		
					stdOP.setValues("", 1, 0, raidcmd.getProperty("command_shutdown_reset_ctlr"), null, null );
					raidcmd.println(stdOP.getOutput());
				}
				catch(AgentException ae){
					stdOP.setValues("", 1, 1, "", null, null );
					raidcmd.println(stdOP.getOutput());
				}
				catch(EIException ee){
					if(ee.status==1 || ee.status == 2 ){
						stdOP.setValues("", 1, 21, raidcmd.getProperty("command_shutdown_another_shutdown_in_progress"), null, null);	
						raidcmd.println(stdOP.getOutput());
					} else {
						stdOP.setValues("", 1, 21, "", null, null );
						raidcmd.println(stdOP.getOutput());
					}
				}
			}
			catch(Exception ee){
				try{ device.unLock(); } catch(Exception e2){}
				return RaidToolLib.Fail(raidcmd);
			}
		}
		
		try{
			device.unLock();
		}
		catch(Exception ee){
			
		}
		return 0;
	}
	/**
	 * Set from raidcmd at the start of each execute.
	 */
	StdOutput stdOP;
}
