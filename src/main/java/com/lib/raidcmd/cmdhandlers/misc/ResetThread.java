package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EIException;

import com.lib.raidcmd.RaidCmd;

/**
 * Resets the controller and then drops the session's device reference.
 */
class ResetThread extends Thread
{
	protected RaidCmd m_raidcmd = null;

	public volatile boolean canBeReturn = false; // set when the caller may stop waiting

	public ResetThread(RaidCmd raidcmd)
	{
		m_raidcmd = raidcmd;
	}

	/**
	 * Starts the thread and waits up to 20 × 500 ms = 10 s. If it is still alive after that, it is
	 * interrupted.
	 */
	public void Tstart()
	{
		start();
		int i = 0;
		for(i = 0; i < 20 ; i++)
		{
			if( isAlive() )
			{
				try{sleep(500);}catch(Exception e){}
			}
			else
			{
	  			break;
			}
		}

		if (i >= 20)
		{
			try{interrupt();}catch(Exception e){}
		}
	}

	public void run()
	{
		canBeReturn = false;
	  	if(m_raidcmd == null)
	  	{
	  		return;
		}

	  	try
	  	{
	  		Agent agent = m_raidcmd.m_device.getAgent();
	  		// The agent IO timeout is set to 1 before the reset, since the controller may stop
	  		// answering.
	  		agent.setIOTimeout(1);
	  		m_raidcmd.m_device.miscResetShutdownController(3);
	  		m_raidcmd.m_device.miscResetShutdownController(1);
	  		interrupt();
	  		m_raidcmd.m_device.unLock();
	  		// Clearing the device makes later commands act as if nothing is connected.
	  		m_raidcmd.m_device = null;
	  	}
	  	catch(AgentException ae)
	  	{
			// Statuses 900 to 902 are counted as a finished reset. Any other AgentException keeps
			// the device, so READ reports that the reset did not happen.
			if(ae.status == AgentException.CLOSED ||
				ae.status == AgentException.TIMEOUT ||
				ae.status == AgentException.IO_ERROR)
			{
				m_raidcmd.m_device = null;
	    	}
			return;
		}
		catch(EIException ee)
	  	{
			interrupt();
			try
			{
				m_raidcmd.m_device.unLock();
			}catch(Exception e){}
			m_raidcmd.m_device = null;
	    	return;
	  	}
		finally
		{
			canBeReturn = true;
		}
	}
}
