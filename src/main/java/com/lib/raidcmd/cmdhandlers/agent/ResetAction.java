/*
 * Optionally asks the user to confirm a controller reset, then starts a ResetThread and polls
 * every 500 ms until it sets canBeReturn. No flush mode is set on the thread, so its FLUSH field
 * keeps the default false.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;

class ResetAction {

	public static int RESULT_RESET 		= 0;
	public static int RESULT_NOT_RESET 	= 0;
	
	protected RaidCmd m_raidcmd = null;
	
	boolean needPrompt = true;
	
	public ResetAction(RaidCmd raidcmd, boolean Prompt) {

		m_raidcmd = raidcmd;
		needPrompt = Prompt;
	}
	
	public int startExecute() {

		if(needPrompt) {
			PromptMessage prompt = new PromptMessage(m_raidcmd, "Are you sure to reset controller ? (y or n)");
			if(!prompt.DoAsk("y", "n")) {
				return RESULT_NOT_RESET;				
			}
		}  

		ResetThread m_resetThread = new ResetThread(m_raidcmd);
		
		m_resetThread.Tstart();

		try {

			while(!m_resetThread.canBeReturn)
				Thread.currentThread().sleep(500);
		} catch (Exception e0) {
		}
		
		return RESULT_RESET;
	}
}
