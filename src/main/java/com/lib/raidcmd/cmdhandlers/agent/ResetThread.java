package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.EIException;

import com.lib.raidcmd.RaidCmd;

class ResetThread extends Thread {

	protected RaidCmd m_raidcmd = null;
	/**
	 * Chooses between the flush sequence (4, then 0 or 2) and a direct reset with 0.
	 */
	protected boolean FLUSH;
	
	// Set once the reset request has been handled, whatever its outcome.
	public volatile boolean canBeReturn = false;

	public ResetThread(RaidCmd raidcmd) {
		
		super();
		m_raidcmd = raidcmd;
	}
	
	public void setFlush (boolean flush) {
		FLUSH = flush;
	}

	/**
	 * Waits up to 20 x 500 ms = 10 s for run() to end, then interrupts the thread.
	 */
	public void Tstart() {

		this.start();

		int i = 0;
		for ( i = 0; i < 20; i++) {
			if (this.isAlive()) {
				try {
					sleep(500);
				} catch (Exception ex) {
				}
			} else {
				break;
			}
		}

		// If reset action not return in 10 seconds, we interrupt the reset
		// thread.
		if (i >= 20) {
			try {
				this.interrupt();
			} catch (Exception ex) {
			}
		}
	}

	public void run() {

		canBeReturn = false;
		
		if (m_raidcmd == null)
			return;
		
		try {

			int status = 0;
			Agent agent = m_raidcmd.m_device.getAgent();
			// A short I/O timeout, since the controller may stop answering once the reset takes
			// effect.
			agent.setIOTimeout(1);

			if (FLUSH)
			{
				status = m_raidcmd.m_device.miscResetShutdownController(4);
				// Status 3 from the flush step leads to command 0; any other status leads to
				// command 2.
				if(status == 3)
				{
					m_raidcmd.m_device.miscResetShutdownController(0);
				}
				else
				{
					m_raidcmd.m_device.miscResetShutdownController(2);
				}
			}
			else
			{
				m_raidcmd.m_device.miscResetShutdownController(0);
			}

			this.interrupt();
			m_raidcmd.m_device.unLock();
			m_raidcmd.m_device = null;
		} catch (AgentException ae) {

			// Only statuses 900 to 902 count as a finished reset; other agent errors keep the
			// device, so the caller sees the reset failed.
			if (ae.status == AgentException.CLOSED
					|| ae.status == AgentException.TIMEOUT
					|| ae.status == AgentException.IO_ERROR) {

				m_raidcmd.m_device = null;
				return;
			}
		} catch (EIException ee) {

			this.interrupt();
			try {

				m_raidcmd.m_device.unLock();
			} catch (Exception e0) {

			}
			m_raidcmd.m_device = null;
			return;
		} finally {
			canBeReturn = true;
		}
	}
}
