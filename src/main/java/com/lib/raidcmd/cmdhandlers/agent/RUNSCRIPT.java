/*
 * Runs a script file of commands line by line through raidcmd.executeCommand. The argument is the
 * file name (default script.sc), optionally followed by -i, which stops at the first command
 * returning nonzero, or -iln, which does the same and also shows line numbers. Lines starting with
 * // or ** are skipped, and every other line is echoed as a prompt before it runs. A missing file
 * prints and returns 11, a cancel flag returns the failure result, and all other ends return 0.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RUNSCRIPT implements ICommand {

	StdOutput stdOP;

	@Override
	public int execute(RaidCmd raidcmd, String strParams) {
		stdOP = raidcmd.stdOP;
		
		// A token is an unquoted run ending in a space, a key=value pair, or a bare string in
		// double or single quotes, so a quoted path may contain spaces. The appended space lets
		// the last unquoted token end in one. For example, "my file.sc" -i yields "my file.sc" and
		// -i.
		Pattern pat = Pattern.compile("([^\"']+? )|([a-z]+=?[\"].*?[\"])|([a-z]+=?['].*?['])|([\"].*?[\"])|(['].*?['])");
		Matcher mat = pat.matcher(strParams + (" "));
		
		// Matches are counted first to size the array, then a fresh matcher repeats the search to
		// fill it.
		int len = 0;
		while(mat.find())
		{
			len++;
		}
		String[] arrayParms = new String[len];
		mat.reset();
		mat = pat.matcher(strParams + (" "));
		
		int i1 = 0;
		while(mat.find())
		{
			arrayParms[i1] = mat.group().trim();
			i1++;
		}
		
		String file = "script.sc";
		String command = null;
		FileInputStream fin = null;
		BufferedReader br = null;
		boolean interruptIfErr = false;
		boolean isLineNum = false;
		
		if (arrayParms.length > 2)
		{
			return RaidToolLib.invalidParamter(raidcmd, arrayParms[2]);
		}
		
		// Surrounding quotes kept by the tokenizer are stripped from the file token in every form.
		if (arrayParms.length == 2) {
			if (arrayParms[1].equals("-i") ) {
				file = arrayParms[0];
				interruptIfErr = true;
			} else if (arrayParms[1].equals("-iln")) {
				file = arrayParms[0];
				interruptIfErr = true;
				isLineNum = true;
			} else {
				return RaidToolLib.invalidParamter(raidcmd, arrayParms[1]);
			}
		} else if (arrayParms.length == 1) {
			file = arrayParms[0];
		}
		if ((file.startsWith("\"") && file.endsWith("\""))
				|| (file.startsWith("'") && file.endsWith("'")))
		{
			file = file.substring(1, file.length() - 1);
		}

		try {
			fin = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			stdOP.setValues("", 1, 11,
					raidcmd.getProperty("command_runscript_cannot_find")+" '"+file+"'", null, null);
			raidcmd.println(stdOP.getOutput());
			return 11;
		}
		
		br = new BufferedReader(new InputStreamReader(fin));
		int result = 0;
		int lineNum = 0;
		
		try {
			// lineNum also counts skipped comment lines, so the numbers echoed under -iln match
			// the file.
			while ((command = br.readLine()) != null) {
				lineNum++;
				
				if (! (	command.startsWith("//")
						|| command.startsWith("**") ) ) {
					if (isLineNum)
						raidcmd.print("\nRAIDCmd:> ["+lineNum+"] "+command+"\n");
					else
						raidcmd.print("\nRAIDCmd:> "+command+"\n");
					
					if (command != null) {
						
						// The cancel flag of the agent, or of the device's agent, is checked
						// before each command, so a cancel stops the script between commands.
						if ((raidcmd.m_agent != null && raidcmd.m_agent.IO_CANCEL == true) ||
							(raidcmd.m_device != null && raidcmd.m_device.getAgent().IO_CANCEL == true)) {
							
							return RaidToolLib.Fail(raidcmd);
						}
						
						result = raidcmd.executeCommand(command);

						// Under -i or -iln a nonzero result ends the run, but this method still
						// returns 0; without those options, errors are ignored and reading
						// continues.
						if ( (result != 0) && (interruptIfErr)) {
							return 0;
						} 
					}
				}
			}
		} catch (IOException e) {
			return 0;
		} finally {
			// Runs on every exit from the read loop, including the cancel and -i returns.
			try { br.close(); } catch (IOException e) {}
		}

		return 0;
	}
}
