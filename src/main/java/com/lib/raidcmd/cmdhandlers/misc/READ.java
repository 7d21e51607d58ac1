/*
 * Imports a configuration file onto the selected device. The first parameter is the file name
 * (config.xml when none is given); -r asks for a controller reset afterwards and -y skips both
 * confirmations. It checks the file, then the device, then asks for confirmation. It loads the
 * XMLTag.sets and firmware.support.def resources, builds an InfoTreePanel on the device and hands
 * it the file. The optional reset runs on a ResetThread and is polled until done. It returns 11
 * for a missing file, 9 with no device, 17 when declined, 1 when loading fails, and otherwise the
 * code stdOP reports.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.xmlobject.InfoTreePanel;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tool.UnicodeProperties;

public class READ implements ICommand
{
	StdOutput stdOP;

	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_read");
	}

	public String getManualString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("manuals_READ");
	}

	public String getFullHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("fullHelp_READ");
	}

	public int execute(RaidCmd raidcmd, String strParams)
	{
		stdOP = raidcmd.stdOP;
	   int retCode      = 0;
		String status    = null;
	   boolean bReset   = false;
	   boolean skipPrompt = false;
	   String xmlFileName = "config.xml";

	   // A token is an unquoted run ending at a space, a key="..." or key='...' pair, or a quoted
	   // string. The extra space on the next line lets the last unquoted token end. For "a.xml -r
	   // -y", the tokens are "a.xml ", "-r " and "-y ".
	   Pattern pat = Pattern.compile ("([^\"\']+? )|([a-z]+=?[\"].*?[\"])|([a-z]+=?['].*?['])|([\"].*?[\"])|(['].*?['])");
	   Matcher mat = pat.matcher((strParams + " "));

	   int len = 0;

		// The first pass only counts matches so the array can be sized exactly. A fresh matcher
		// then fills it.
		while (mat.find())
		{
			len++;
		}

		String arrayParms[] = new String[len];

		mat.reset();
		mat = pat.matcher((strParams + " "));

		int fillIdx = 0;
		while (mat.find())
		{
			// Only tokens that begin with a quote are unquoted; key="..." tokens keep their
			// quotes.
			arrayParms[fillIdx] = mat.group().trim();
			// Surrounding double or single quotes are stripped.
			if ((arrayParms[fillIdx].startsWith ("\"") && arrayParms[fillIdx].endsWith ("\""))
					|| (arrayParms[fillIdx].startsWith ("'") && arrayParms[fillIdx].endsWith ("'")))
			{
				arrayParms[fillIdx] = arrayParms[fillIdx].substring (1, arrayParms[fillIdx].length() - 1);
			}

			fillIdx++;
		}

		int paramIdx = 0;
	   // Position 0 is always taken as the file name, even when it is a flag. Flags are recognised
	   // at any position. Given only "-r", the file name becomes "-r", which usually ends in code
	   // 11.
	   for (; paramIdx < arrayParms.length; paramIdx++)
	   {
	   	if (paramIdx == 0)
	   	{
	   		xmlFileName = arrayParms[paramIdx];
	   	}

	   	if (arrayParms[paramIdx].equals ("-r"))
			{
	   		bReset = true;
			}

			if (arrayParms[paramIdx].equals ("-y"))
			{
				skipPrompt = true;
			}
	   }

	   File file = new File (xmlFileName);
	   // The file is checked before the device, so a missing file gives 11 even when no device is
	   // selected.
	   if (file.exists() && file.isFile())
	   {
	   	if (raidcmd.m_device == null)
      	{
      		stdOP.setValues ("", 1, 9, "", null, null);
      		raidcmd.println (stdOP.getOutput());

      		return 9;
      	}

	   	PromptMessage prompt = null;

	   	if (!skipPrompt)
	   	{
		      prompt = new PromptMessage (raidcmd, "Are you sure to import configuration from file: '" + xmlFileName + "'? (y or n)");
		   	// A "n" reply or end of input returns 17 without touching the device.
		   	boolean bAns = prompt.DoAsk("y", "n");

		   	if (!bAns)
		   	{
		   		stdOP.setValues ("", 1, 17, "", null, null);
		   		raidcmd.println (stdOP.getOutput());

		   		return 17;
		   	}
	   	}

	   	InfoTreePanel infotree;
	   	UnicodeProperties lang = new UnicodeProperties();

	   	UnicodeProperties fwDef = new UnicodeProperties();

			try
			{
				lang.clear();
				// Both resources are looked up beside RaidCmd and closed after loading. Any
				// exception in this block, including one from reading the file, returns 1 with the
				// file name.
				try (InputStream in = RaidCmd.class.getResourceAsStream ("XMLTag.sets")) { lang.load (in); }

				fwDef.clear();
				try (InputStream in = RaidCmd.class.getResourceAsStream ("firmware.support.def")) { fwDef.load (in); }

				infotree = new InfoTreePanel (raidcmd.m_device, RaidCmd.cliSetsDef, lang, fwDef);

				infotree.cfgInfoList.readEncXmlAndSetting (xmlFileName);
			}
			catch (Exception e)
			{
				stdOP.setValues ("", 1, 1, raidcmd.getProperty ("command_read_unable_to_parse") + " \'" + xmlFileName + "\'", null, null);
				raidcmd.println (stdOP.getOutput());

				return 1;
			}

			// Three branches: a confirmed reset, a reset with prompts skipped, or no reset. A
			// declined reset only reports that the change takes effect after a reset.
			if (bReset && !skipPrompt)
	      {
	         prompt = new PromptMessage (raidcmd, "Are you sure to reset controller ? (y or n)");
	         boolean bAns = prompt.DoAsk("y", "n");
	         if (bAns)
	         {
	         	//Reset the controller and wait until the reset thread is done
	            ResetThread m_resetThread;
	            m_resetThread = new ResetThread(raidcmd);
	         	// Tstart blocks for up to 20 half-second checks while the thread is alive and then
	         	// interrupts it. canBeReturn is set in run's finally block, so the loop below ends
	         	// on every outcome of run.
	         	m_resetThread.Tstart();
	            try
	            {
	               // Waits in 500 ms steps until the reset thread ends; a device still selected
	               // then means the reset failed and the configuration waits for one.
	               while(!m_resetThread.canBeReturn)
              	   {
              		   Thread.sleep(500);
              	   }

              	   status = raidcmd.getProperty(raidcmd.m_device == null ? "command_reset_re_connect_after_ready" : "command_downlaod_take_effect_after_reset");
	            }
	            catch(Exception e)
	            {
	            }
	         }
	   		else
	   		{
	   			status = raidcmd.getProperty("command_downlaod_take_effect_after_reset");
	   		}
	      }
	   	else if (bReset && skipPrompt)
	   	{
         	//Reset the controller and wait until the reset thread is done
            ResetThread m_resetThread;
            m_resetThread = new ResetThread(raidcmd);
         	m_resetThread.Tstart();
            try
            {
               // If the sleep is interrupted, the exception is swallowed and status stays null.
               while(!m_resetThread.canBeReturn)
          	   {
          		   Thread.sleep(500);
          	   }

          	   status = raidcmd.getProperty(raidcmd.m_device == null ? "command_reset_re_connect_after_ready" : "command_downlaod_take_effect_after_reset");
            }
            catch(Exception e)
            {
            }
	   	}
	   	else
	   	{
	   		status = raidcmd.getProperty("command_downlaod_take_effect_after_reset");
	   	}

	   	// A null status prints as empty, and the method then returns the code stdOP reports, not
	   	// the 0 passed in.
	   	stdOP.setValues ("", 1, retCode, status == null ? "" : status, null, null);
	   	raidcmd.println (stdOP.getOutput());

	   	retCode = stdOP.getRetCode();
	   }
	   else
	   {
	   	stdOP.setValues ("", 1, 11, raidcmd.getProperty("command_download_file_not_found") + " \'" + xmlFileName + "\'", null, null);
	   	raidcmd.println(stdOP.getOutput());

	   	retCode = 11;
	   }

	   return retCode;
	}
}
