package com.lib.raidcmd.utils;

import com.lib.raidcmd.RaidCmd;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

/**
 * Static-only holder for shell settings kept in the JVM system properties under m_strPropPrefix;
 * it must be initialized before any getter or setter, since an unset prefix is concatenated as the
 * text "null".
 */
public abstract class Config
{
	// Name of the save config on exit flag.
	public static final String SAVE_CONFIG_ON_EXIT = new String("save.config.on.exit");

	//	String : The config file to write the config out to.
	protected static String m_strConfigFile = null;
	//	String : The prefix of the shell specific properties.
	protected static String m_strPropPrefix = null;

	/**
	 * Private constructor plus abstract keeps the class from ever being instantiated or subclassed
	 * usefully.
	 */
	private Config(){}

	/** initialize - Initializes the config object with the passed in config file.
			@param strConfigFile The config file.
			@param strPropPrefix The prefix of the shell specific properties.
			@return Returns true if the config was read succesfully, else false (config file empty or unreadable).
	**/
	public static boolean initialize(String strConfigFile, String strPropPrefix)
	{
		if(strConfigFile == null || strPropPrefix == null)
		{
			throw new IllegalArgumentException("Cannot pass in null param.");
		}
		// Both fields are stored before reading so that later save() writes back to the same
		// resource name with the same prefix.
		m_strConfigFile = strConfigFile;
		m_strPropPrefix = strPropPrefix;
		return readToProps(m_strConfigFile);
	}

	/** readToProps - Reads in the passed config file and adds it to the system
	    props.
			@param strFile The file to read.
			@return True if the file was read, false if it was not.
	**/
	protected static boolean readToProps(String strFile)
	{
		Properties propConfig = loadPropFile(strFile);

		// An empty result covers both a missing resource and a file with no entries; neither case
		// touches the system properties.
		if (propConfig.size() == 0)
		{
			return false;
		}

		//	Load this up into the System props.
		Enumeration enumConfig = propConfig.keys();
		String strCurKey = null;
		// Cycle through the property names.
		while(enumConfig.hasMoreElements())
		{
			strCurKey = (String) enumConfig.nextElement();
			// File entries overwrite any system property of the same name, including ones set on
			// the command line.
			System.setProperty(strCurKey, propConfig.getProperty(strCurKey));
		}//Finish reading the properties
		return true;
	}

	/** loadPropFile - Loads in the properties file and returns the populated
			Properties. If it cannot be loaded, returns a Properties that is empty.
			@param strConfigFile The name of the file to open.
			@return The populated, or empty Properties.
	**/
	protected static Properties loadPropFile(String strConfigFile)
	{
		InputStream is = null;
		Properties properties = new Properties();

		// The name is resolved as a class resource relative to RaidCmd, not as a file system path,
		// while saveConfig writes it with FileOutputStream; the two only meet when that resource
		// is a plain file at that path.
		try
		{
			// Read the config as a class resource.
			is = RaidCmd.class.getResource(strConfigFile).openStream();
			properties.load(is);
		}
		catch (Exception e)
		{
			// Ignore, since this is ok.
		}
		finally
		{
			// If the resource was not found, is stays null and close() throws; that throw is
			// swallowed here, so the method still returns the empty Properties.
			try
			{
				is.close();
			}
			catch (Exception e)
			{
				// Ignore, since we are exiting out of the method anyways, won't hurt.
			}
		}

		return properties;
	}

	/** loadHistoryProp - Loads in the specified history file and returns the populated
			Properties. If it cannot be loaded, returns a Properties that is empty.
			@param strConfigFile The name of the file to open.
			@return The populated, or empty Properties.
	**/
	protected static Properties loadHistoryProp(String strConfigFile)
	{
		Properties properties = new Properties();
		InputStream is = null;

		// Unlike loadPropFile, this reads straight from the file system path.
		try
		{
			// Read this from the file system.
			is = new FileInputStream(strConfigFile);
			properties.load(is);
		}
		catch(Exception e)
		{
			// Ignore, since this is ok.
		}
		finally
		{
			try
			{
				is.close();
			}
			catch(Exception e)
			{
				// Ignore, since we are just exiting out of the method.
			}
		}

		return properties;
	}


	/** save - Saves the config to the file.
	**/
	public static void save(boolean bExiting)
	{
		// On exit the save is skipped only when save.config.on.exit (under the prefix) is false;
		// asking for it also stores the default true if absent, so that key ends up in the written
		// file.
		if (bExiting)
		{
			if(getProperty(SAVE_CONFIG_ON_EXIT, true))
			{
				saveConfig(m_strConfigFile);
			}
		}
		else
		{
			saveConfig(m_strConfigFile);
		}
	}


	protected static void saveConfig(String strConfigFile)
	{
		FileOutputStream fos = null;
		try
		{
			Properties propConfig = new Properties();
			String strCurKey = null;

			// Cycle through all of the system properties.
			Enumeration enumConfig = System.getProperties().keys();
			while (enumConfig.hasMoreElements())
			{
				strCurKey = (String) enumConfig.nextElement();
				//	Only write the properties that have shell specific properties to the config file.
				if(strCurKey.startsWith(m_strPropPrefix))
				{
					propConfig.setProperty(strCurKey, System.getProperty(strCurKey));
				}
			}

			//	Write out the finished properties.
			fos = new FileOutputStream(strConfigFile);
			store(propConfig, fos, "This file specifies the config for " + m_strPropPrefix, true, null);
		}// Finish the try block.
		catch (Exception e)
		{
			System.err.println("Could not write to specified config file : " + strConfigFile);
		}
		finally
		{
			// If the FileOutputStream could not be opened, fos is null and this close fails
			// silently.
			try
			{
				fos.close();
			}
			catch (Exception e)
			{
				// Ignore, since we are just exiting out of the method.
			}
		}

		return;
	}

	/**
	 * Writes entries sorted by key, one "key=value" per line, after optional "#" comment lines.
	 * Values are escaped as Properties.load reads them back: backslashes doubled, characters
	 * outside printable ASCII as \\uXXXX. The stream is flushed but not closed; the caller owns it.
	 */
	protected static void store(Properties props, OutputStream out, String strHeader, boolean bDate, String strTitle)
	{
		PrintWriter pwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(out)));
		try
		{
			String strCurKey = null;
			Object[] objarr = null;

			// Write the header and date if applicable.
			if(strHeader != null)
			{
				pwriter.println("#" + strHeader);
			}
			if(bDate)
			{
				pwriter.println("#" + (new Date()).toString());
			}
			if(strTitle != null)
			{
				pwriter.println("#" + strTitle);
			}

			// Write each property name/value pair to the stream.
			// Get all of the property names.
			Set set = props.keySet();
			objarr = set.toArray();
			Arrays.sort(objarr);

			//	Go through each property.
			for(int i = 0; i< objarr.length; i++)
			{
				strCurKey = (String)objarr[i];
				StringBuilder sbValue = new StringBuilder();
				for(char c : props.getProperty(strCurKey).toCharArray())
				{
					sbValue.append(c == '\\' ? "\\\\" : (c < 0x20 || c > 0x7e) ? String.format("\\u%04x", (int)c) : String.valueOf(c));
				}
				pwriter.println(strCurKey + "=" + sbValue);
			}
			return;
		}
		finally
		{
			pwriter.flush();
		}
	}

	/** getProperty - Gets the value of the passed in property.
	 		@param strName The name to lookup.
	 		@return The value of the property, or null if it is not found.
	**/
	public static String getProperty(String strName)
	{
		if(strName == null)
		{
			throw new IllegalArgumentException("Cannot pass in null name.");
		}
		// A value may carry parameters after its first comma; this returns only the part before
		// it. For example "ls,-l,-a" yields "ls".
		String strRet = System.getProperty(m_strPropPrefix + strName);

		//	Chop the parameters off, if present.
		if(strRet != null)
		{
			//	Was this property built with parameters?
			int iCommaPos = strRet.indexOf(',');
			if(iCommaPos != -1)
			{
				strRet = strRet.substring(0, iCommaPos);
			}
		}

		return strRet;
	}

	/** getPropertyParams - Gets the parameters of the passed in property.
	 		@param strName The name to lookup.
	 		@return The parameter, or the empty string if not present or if the property was
			not found.
	**/
	public static String getPropertyParams(String strName)
	{
		if(strName == null)
		{
			throw new IllegalArgumentException("Cannot pass in null name.");
		}
		String strRet = "";
		String strValue = System.getProperty(m_strPropPrefix + strName);

		if(strValue != null)
		{
			//	Was this property built with parameters?
			int iCommaPos = strValue.indexOf(',');
			if(iCommaPos != -1)
			{
				// Everything after the first comma is returned; "ls,-l,-a" yields "-l,-a", and a
				// value with no comma yields "".
				strRet = strValue.substring(iCommaPos + 1);
			}
		}

		return strRet;
	}


	/** getProperty - Gets the value of the passed in property.
	 		@param strName The name to lookup.
			@param strDefault The default value if the property is not found.
	 		@return The value of the property, or the default if it is not found.
	**/
	public static String getProperty(String strName, String strDefault)
	{
		if(strDefault == null)
		{
			throw new IllegalArgumentException("Cannot pass in null default.");
		}
		String strRet = getProperty(strName);

		// A missing key is written back with the default, so the next save persists it.
		if(strRet == null)
		{
			// Property was not found, so set it to the default value.
			setProperty(strName, strDefault);
			return strDefault;
		}
		else
		{
			return strRet;
		}
	}

	/** getProperty - Gets the value of the passed in property, parsing it to
	    an int.
	    @param strName The name to lookup.
	    @param iDefault The default value to return.
	    @return The value of the int, or the passed in default if it could not be
			read, or wasn't present.
	**/
	public static int getProperty(String strName, int iDefault)
	{
		int iRetVal = iDefault;
		String strValue = getProperty(strName);

		// As long as it was found, return it as an int.
		if(strValue != null)
		{
			try
			{
				iRetVal  = Integer.parseInt(strValue);
			}
			catch(Exception e)
			{
				// Property was not set to a correct int, overwrite it with their default.
				setProperty(strName, iDefault);
				iRetVal = iDefault;
			}
		}
		else
		{
			// Property was not found, so set it to their default.
			setProperty(strName, iDefault);
		}

		return iRetVal;
	}

	/** getProperty - Gets the value of the passed in property, parsing it to
	    a boolean.
	    @param strName The name to lookup.
	    @param bDefault The default value to return.
	    @return The value of the boolean, or the passed in default if it could not
			be read, or wasn't present.
	**/
	public static boolean getProperty(String strName, boolean bDefault)
	{
		boolean bRetVal = bDefault;
		String strValue = getProperty(strName);

		// As long as it was found, return it as a boolean.
		if(strValue != null)
		{
			try
			{
				// Boolean.valueOf never throws, so any text other than "true" in any case reads as
				// false and is kept; the catch branch does not run for bad text.
				bRetVal = (Boolean.valueOf(strValue)).booleanValue();
			}
			catch(Exception e)
			{
				// Property was not set to a correct boolean, overwrite it with their default.
				setProperty(strName, bDefault);
				bRetVal = bDefault;
			}
		}
		else
		{
			// Property was not found, so set it to their default.
			setProperty(strName, bDefault);
		}

		return bRetVal;
	}

	/** setProperty - Sets the property value.
			@param strName The name of the property.
			@param strValue The value of the property.
	**/
	public static void setProperty(String strName, String strValue)
	{
		if(strName == null || strValue == null)
		{
			throw new IllegalArgumentException("Cannot pass in null param.");
		}
		// Key is valid, so add it to the current set of properties.
		System.setProperty(m_strPropPrefix + strName, strValue);
	}

	/** setProperty - Sets the property value.
			@param strName The name of the property.
			@param iValue The value of the property.
	**/
	public static void setProperty(String strName, int iValue)
	{
		String strValue = new String("" + iValue);

		setProperty(strName, strValue);
	}

	/** setProperty - Sets the property value.
			@param strName The name of the property.
			@param bValue The value of the property.
	**/
	public static void setProperty(String strName, boolean bValue)
	{
		String strValue = new String("" + bValue);

		setProperty(strName, strValue);
	}

	/** getNames - Returns the sorted property names under the specified prefix,
			with the prefix stripped off.
			@param strPrefix The prefix to get.
			@return The list of property names.
	**/
	public static String[] getNames(String strPrefix)
	{
		if(strPrefix == null)
		{
			throw new IllegalArgumentException("Cannot pass in null prefix.");
		}
		Enumeration enumCommands = System.getProperties().keys();
		String strCur = null;
		Properties propHandlers = new Properties();

		//	Get a sorted list
		while(enumCommands.hasMoreElements())
		{
			strCur = (String)enumCommands.nextElement();

			// The match is a plain string prefix on prefix plus strPrefix, so "a" also matches
			// "ab.x"; the returned names are what follows that combined prefix, sorted.
			if(strCur.startsWith(m_strPropPrefix + strPrefix))
			{
				// Add this to the local prop list, strip off the prefix.
				propHandlers.setProperty(strCur.substring((m_strPropPrefix + strPrefix).length()), System.getProperty(strCur));
			}
		}

		// Get all of the extras names.
		Set set = propHandlers.keySet();
		Object[] objarr = set.toArray();
		Arrays.sort(objarr);
		String[] strarr = new String[objarr.length];

		// arraycopy into a String[] works because every key put into propHandlers is a String.
		System.arraycopy(objarr, 0, strarr, 0, objarr.length);
		return strarr;
	}

	/** removeProperties - Removes all of the properties having the specified patterns.
	 		@param strName The match parameter.
	**/
	public static void removeProperties(String strName)
	{
		if(strName == null)
		{
			throw new IllegalArgumentException("Cannot pass in null name.");
		}

		// Keys are removed while the keys() enumeration of the same table is still live; results
		// of that depend on the Hashtable enumeration.
		Properties sysProps = System.getProperties();
		String strCurKey = null;
		// Cycle through the system properties.
		Enumeration enumConfig = sysProps.keys();
		while(enumConfig.hasMoreElements())
		{
			strCurKey = (String) enumConfig.nextElement();
			// Prefix match, so every property whose short name starts with strName is removed.
			if(strCurKey.startsWith(m_strPropPrefix+ strName))
			{
				sysProps.remove(strCurKey);
			}
		}
	}

}//	End of Config class.
