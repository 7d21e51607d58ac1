/*
 * Splits the parameters on commas and runs each part through raidcmd.executeCommand in order, with
 * "connect " prefixed to the first part. It returns the code of the last command run.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

public class RunSingleLineCommand implements ICommand
{
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_run_single_line_command");
	}

	public String getManualString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("manuals_RUN_SINGLE_LINE_COMMAND");
	}

	public String getFullHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("fullHelp_RUN_SINGLE_LINE_COMMAND");
	}

	public int execute(RaidCmd raidcmd, String strParams)
	{
		int retCode = 0;

    	// Double quotes become separators too, so "0,info" and "0\"info" both run "connect 0" and
    	// then "info".
    	strParams = strParams.replace('"', ',');    	
	    String[] parms = strParams.split (",");
    
	    parms[0] = "connect " + parms[0]; //controller
	    
	    try
	    {
	       for(int i=0; i<parms.length; i++)
	       {
	          // A part equal to "-y" is skipped, and so is the part right after it.
	          if( parms[i].equals("-y") || (i >= 1 && parms[i-1].equals("-y")) )
	             continue;
	
	          // An exception stops the remaining parts silently, and the last code set is
	          // returned.
	          retCode = raidcmd.executeCommand(parms[i]);
	       }
	    }
	    catch(Exception e)
	    {
	    }

		return retCode;
	}
}
