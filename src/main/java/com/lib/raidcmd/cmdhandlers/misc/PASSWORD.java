/*
 * Runs the password-change command against the selected device. It locks the device with the
 * session password, reads the old, new and confirmation passwords from raidcmd.buf, and sets the
 * new one on the device. It returns 9 when no device is selected, 13 when the lock fails and 10
 * for a wrong old password or a mismatch; otherwise the result comes from RaidToolLib.Successful
 * or Fail. Every path that took the lock calls unLock before returning and ignores unlock errors.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.AgentException;
import jalterix.Device;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

public class PASSWORD implements ICommand
{
	/**
	 * Reassigned from raidcmd on each call, so output always goes to that session's formatter.
	 */
	StdOutput stdOP;

	public int execute(RaidCmd raidcmd, String strParams)
	{
		return changePassword(raidcmd);
	}

	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_setPassword");
	}

	public String getManualString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("manuals_PASSWORD");
	}

	public String getFullHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("fullHelp_PASSWORD");
	}

   public int changePassword(RaidCmd raidcmd)
   {
   	stdOP = raidcmd.stdOP;
   	Device device = raidcmd.m_device;
   	String password = raidcmd.m_strPasswd;

      String oldpassword = "";
      String newpassword = "";
      String confirmpass = "";

   	if (device != null)
   	{
	   	try
	   	{
	   		// The lock is taken before any prompt, and a lock failure returns 13 before any input
	   		// is read.
	   		device.forceLock (password, 0);
		   }
	   	catch (AgentException ae)
	   	{
	   		stdOP.setValues ("", 1, 13, "", null, null);
	   		raidcmd.println (stdOP.getOutput());

	   		return 13;
			}

	      try
	      {
	         EraserThread et = null;

	         // Each prompt starts a fresh EraserThread on its own thread before the blocking
	         // readLine and calls stopMasking once the line arrives.
	         et = new EraserThread("\rOld Password: ", raidcmd);
	         Thread mask1 = new Thread(et);
	         mask1.start();
	         oldpassword = raidcmd.buf.readLine();
	         et.stopMasking();
	         // The comparison is exact and case-sensitive. A null line at end of input throws here
	         // and takes the catch path, which unlocks and fails.
	         if (oldpassword.compareTo(password) != 0)
	         {
	    		   stdOP.setValues ("", 1, 10, "Old password incorrect", null, null);
	    		   raidcmd.println (stdOP.getOutput());
	    		   try { device.unLock(); } catch (AgentException ae) {}

	    		   return 10;
	         }
	         et = new EraserThread("\rNew Password: ", raidcmd);
	         Thread mask2 = new Thread(et);
	         mask2.start();
	         newpassword = raidcmd.buf.readLine();
	         et.stopMasking();
	         et = new EraserThread("\rConfirm Password: ", raidcmd);
	         Thread mask3 = new Thread(et);
	         mask3.start();
	         confirmpass = raidcmd.buf.readLine();
	         et.stopMasking();
	         // Two empty entries match, so an empty new password is passed on to the device.
	         if (newpassword.compareTo(confirmpass) != 0)
	         {
	    	      stdOP.setValues ("", 1, 10, "Confirm password mismatch", null, null);
	    	      raidcmd.println (stdOP.getOutput());
	    	      try { device.unLock(); } catch (AgentException ae) {}

	    	      return 10;
	         }
	         // If setPassword throws, the session password and the stored copy keep their old
	         // value.
	         device.setPassword (0, newpassword);
	         // Keeps the session password and the one kept by UID in step with the device, so later
	         // locks use the new one.
	         raidcmd.m_strPasswd = newpassword;
	         RaidToolLib.addPwd (device.getUID(), newpassword);
	      }
	      catch (Exception e)
	      {
	      	// Early returns and this failure path release the lock themselves.
	      	try { device.unLock(); } catch (AgentException ae) {}
	      	return RaidToolLib.Fail (raidcmd);
	      }
   	}
   	else
   	{
   		// No lock was taken on this path, so nothing is released.
   		stdOP.setValues ("", 1, 9, "", null, null);
   		raidcmd.println (stdOP.getOutput());

   		return 9;
   	}

   	try
   	{
   		// An unlock error is ignored and success is still reported.
   		device.unLock();
		}
   	catch (AgentException ae)
   	{
		}

   	return RaidToolLib.Successful (raidcmd);
   }
}
