/*
 * Reads one password line in one of two ways. On Windows, detected once at class load from
 * os.name, it uses the native readChar; elsewhere it uses raidcmd.buf.readLine with an
 * EraserThread running.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.RaidCmd;

import java.io.IOException;

public class PasswordInputStream extends ClassLoader
{
	static boolean isWin = false;
   	
   public native int readChar ();

   static
   {
	   	if (System.getProperty ("os.name").toLowerCase().indexOf("windows") >= 0)
	   	{	   	
	      	isWin = true;
	   	}	 		 	      
   }
   
   public String readLine(RaidCmd raidcmd, String promptStr)
   {
   	String s = "";
   	
    	if (isWin == true)
  		{	    		
    		raidcmd.print (promptStr);
    		// Characters are collected until a carriage return, which is not kept.
    		for (int input = this.readChar(); input != '\r';)
    		{
    			s += (char)input;
    			input = this.readChar ();    			
    		}    		
    		raidcmd.println ();
			
    		return s;
  		}
    	else
    	{
          EraserThread et = new EraserThread(promptStr, raidcmd);
	        Thread mask = new Thread(et);
	        mask.start();

	        try
	        {    		
	            // On IOException, s stays empty and the message is printed; end of input returns
	            // null.
	            s = raidcmd.buf.readLine();
	            et.stopMasking();
	        }
	        catch(IOException ioe)
	        {
	        	raidcmd.println("Read input with unknown error !");
	        }
	    
    		return s;    		
    	}    	    
   }   
}
