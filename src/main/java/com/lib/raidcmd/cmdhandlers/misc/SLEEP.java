/*
 * Sleeps for the number of whole seconds given as the first space-separated token; further tokens
 * are ignored. It returns 0 after sleeping and 1 on any error.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;

import java.util.StringTokenizer;

public class SLEEP implements ICommand
{
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_sleep");
	}

	public String getManualString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("manuals_SLEEP");
	}

	public String getFullHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("fullHelp_SLEEP");
	}

	public int execute(RaidCmd raidcmd, String time)
	{
		StringTokenizer st = new StringTokenizer(time, " ");
	    String arrayParms[] = new String[st.countTokens()];
    
	    int i=0; 
	    while ( st.hasMoreTokens() ) 
	    {
	      arrayParms[i] = st.nextToken();
	      i++;
    }

    try
    {
       // No token, a non-number or a negative value returns 1. The seconds are multiplied in int
       // arithmetic, so 2147484 wraps to a negative delay and also returns 1.
       Thread.sleep( Integer.parseInt(arrayParms[0]) * 1000 );
    }
    catch(Exception ex)
    {
      return 1;
    }
    
    return 0;
}

}
