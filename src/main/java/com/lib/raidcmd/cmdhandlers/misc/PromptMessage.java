/*
 * Prints a message on raidcmd and reads replies from raidcmd.buf until one matches a given answer,
 * ignoring case. Any other reply prints an error and asks again. The variants return a boolean, a
 * code with an extra no-input answer, or a choice between two accepted answers.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

import java.io.IOException;

public class PromptMessage
{
	String m_msg = null;
	RaidCmd m_raidcmd = null;
  
 	/**
 	 * Returned by the three-argument DoAsk when the reply matches vk_enter.
 	 */
 	public static int NO_INPUT = 99;
  
  	public PromptMessage(RaidCmd raidcmd, String msg)
  	{
  		m_raidcmd = raidcmd;
  		m_msg = msg;
  	}
  
  	/**
  	 * Asks again until the reply matches accept or deny, ignoring case. True only for accept. A
  	 * read error or end of input gives false.
  	 */
  	public boolean DoAsk(String accept, String deny)
  	{
  		boolean ret = false;
  		boolean loop = false;
  		try
    	{
    		do
    		{
  				m_raidcmd.print(m_msg + ": ");
  				String str = m_raidcmd.buf.readLine();
  				// End of input counts as a read error.
  				if (str == null) break;
  				if (str.equalsIgnoreCase(accept))
  				{
  					ret = true;
  					loop = false;
	    		}
	  			else
  				{
  					if (str.equalsIgnoreCase(deny))
  						loop = false;
  					else
  					{
  						m_raidcmd.println("Invalid input paramter !");
  						loop = true;
	    			}
	    		}
  			}while(loop);
  		}
  		catch (IOException e)
  		{
  		}

  		return ret;
  	}
  	
  	/**
  	 * Returns 0 for accept, NO_INPUT for vk_enter, and -1 for deny, end of input or a read error.
  	 * Accept is checked first, then deny, then vk_enter. For example, DoAsk("y", "n", "") returns
  	 * 99 when the user just presses enter.
  	 */
  	public int DoAsk(String accept, String deny, String vk_enter)
  	{
  		int ret = -1;
  		boolean loop = false;
  		try
  		{
  			do
  			{
  				m_raidcmd.print(m_msg + ": ");
  				String str = m_raidcmd.buf.readLine();
  				// End of input leaves ret at -1.
  				if (str == null) break;
  				if (str.equalsIgnoreCase(accept))
  				{
	  				ret = 0;
	  				loop = false;
  				}
  	    		else
  				{
  					if (str.equalsIgnoreCase(deny))
  					{
  						loop = false;
  					}
  					else
  					{
  						if (str.equalsIgnoreCase(vk_enter))
  						{
  							ret = NO_INPUT;
  							loop = false;
  						}
  						else
  						{
  							m_raidcmd.println("Invalid input paramter !");
  							loop = true;
  						}
  					}
  				}
  			}while(loop);
  		}
  		catch (IOException e)
  		{
  		}

  		return ret;
  	}
  	
  	/**
  	 * Returns 0 for accept0, 1 for accept1, and -1 for cancel, end of input or a read error. When
  	 * two answers are equal, the one checked first wins.
  	 */
  	public int DoMultiAsk(String accept0, String accept1, String cancel)
  	{
  		int ret = -1;
  		boolean loop = false;
  		try
  		{
  			do
  			{
  				m_raidcmd.print(m_msg + ": ");
  				String str = m_raidcmd.buf.readLine();
  				if (str == null) break;
  				if (str.equalsIgnoreCase(accept0))
  				{
	  				ret = 0;
	  				loop = false;
  				}
  				else if (str.equalsIgnoreCase(accept1))
  				{
  					ret = 1;
  					loop = false;
  				}
  	    		else
  				{
  					if (str.equalsIgnoreCase(cancel))
  					{
  						loop = false;
  					}
  					else
  					{
  						m_raidcmd.println("Invalid input paramter !");
  						loop = true;
  					}
  				}
  			}while(loop);
  		}
  		catch (IOException e)
  		{			 
  		}

  		return ret;
  	}
  		
  	/**
  	 * The new message replaces m_msg for good, so later calls on this object show it too.
  	 */
  	public int DoMultiAsk(String msg, String accept0, String accept1, String cancel)
  	{
  		m_msg = msg;
  		return DoMultiAsk(accept0, accept1, cancel);
  	}
  	
  }
