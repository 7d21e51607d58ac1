package com.lib.raidcmd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static-only file utilities for the shell; never instantiated.
 */
public abstract class FileHelper
{
	// String const, property value - The property that represents the name of lookup paths to find the exact name of files to open.
	public static final String SEARCH_PATH = "search.path";

	private FileHelper(){}

	/** replaceMultiDots - This replaces successive dot-dot-dots with dot-dots.
	 		@param strSource The string to replace into.
	 		@return The replaced string.
	**/
	public static String replaceMultiDots(String strSource)
	{
		if(strSource == null)
		{
			throw new IllegalArgumentException("Cannot pass in null source.");
		}
		StringBuffer sbRet = new StringBuffer();
		int iConsecutiveDots = 0;

		//	Parse through the string, skipping the unnecessary elements.
		for(int i = 0; i < strSource.length(); i++)
		{
			if(strSource.charAt(i) == '.')
			{
				// The third and each further consecutive dot becomes separator plus "..". With '/'
				// as separator, "..." becomes "../..", and "...." becomes "../../..".
				if(++iConsecutiveDots >=3)
				{
					sbRet.append(File.separatorChar + "..");
					continue;
				}
			}
			else
			{
				iConsecutiveDots = 0;
			}

			// Append this one if we made it this far.
			try
			{
				sbRet.append(strSource.charAt(i));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return sbRet.toString();
	}

	/** getFileInfoString - Returns the formatted string representing the passed file.
			@param aFile The file to get the info of.
			@return The string file info to represent the file, or null if the file does not exist.
	**/
	public static String getFileInfoString(File aFile)
	{
		if(aFile == null)
		{
			throw new IllegalArgumentException("Cannot pass in null file.");
		}
		if(!aFile.exists())
		{
			return null;
		}

		StringBuffer sbRet = new StringBuffer();
		//	Place the date first.
		Date aDate = new Date(aFile.lastModified());
		sbRet.append(aDate.toString());

		//	Display the length (or dir).
		if(aFile.isDirectory())
		{
			sbRet.append(" <DIR>          ");
		}
		else
		{
			// File size is padded to 14 characters so names line up, matching the width of the "
			// <DIR>" column.
			sbRet.append(" " + Helper.padString("" + aFile.length(), ' ', 14, false) + " ");
		}

		//	Just append the name.
		sbRet.append(aFile.getName());

		return sbRet.toString();
	}

	/** isAbsolute - This method returns true if the passed in string refers to
	an absolute path.
	 @param strString The string to check.
	 @return True if the file is absolute, otherwise false.
	**/
	public static boolean isAbsolute(String strString)
	{
		if(strString == null)
		{
			throw new IllegalArgumentException("Cannot pass in null string.");
		}
		//	First try creating a File from it, see what absolute returns.
		File aFile = new File(strString);

		if(aFile != null && aFile.isAbsolute())
		{
			return true;
		}

		//	Otherwise, a path starting with the separator is considered absolute too.
		String strTrimmed = strString.trim();

		// Leading whitespace is ignored, so " /x" counts as absolute; on Windows this also accepts
		// "\x", which File.isAbsolute rejects.
		if(strTrimmed.length() > 0 && strTrimmed.charAt(0) == File.separatorChar)
		{
			return true;
		}
		return false;
	}

	/** getSpecifiedFile - Returns a file built from the passsed in string.
			@param fileRoot The file to work relative to.
			@param strParams The complete string the user typed besides the command.
	**/
	public static File getSpecifiedFile(File fileRoot, String strParams, WildcardFileFilter aFilter)
	{
		if(fileRoot == null || strParams == null)
		{
			throw new IllegalArgumentException("Cannot pass in null root or params.");
		}

		File aFileRet = null;

		if(isAbsolute(strParams))
		{
			//	Absolute file, so just create a new File for the passed in path.
			aFileRet = new File(strParams);
		}
		else
		{
			aFileRet = new File(fileRoot, strParams);
		}
		// Check whether we found an exact match.
		if(aFilter != null && !aFileRet.exists())
		{
			//	We did not find an exact path, so try working off a filter.
			int iLastSlash = strParams.lastIndexOf(File.separatorChar);
			String strFilter = strParams.substring(iLastSlash + 1);
			String strParamsLessFilter = strParams.substring(0, iLastSlash + 1);

			//	Recreate the file with the path only.
			if(isAbsolute(strParamsLessFilter))
			{
				//	Absolute file, so just create a new File for the passed in path.
				aFileRet = new File(strParamsLessFilter);
			}
			else
			{
				aFileRet = new File(fileRoot, strParamsLessFilter);
			}
			// Now toss in the filter pattern.
			aFilter.setFilter(strFilter);
		}

		return aFileRet;
	}

	/** areDirectoriesSame - This returns true if the non-null passed in files are under
	the same directory. Note that if a file is passed in, the parent is retrieved for comparison.
	**/
	public static boolean areDirectoriesSame(File file1, File file2)
	{
		if(file1 == null || file2 == null)
		{
			throw new IllegalArgumentException("Cannot pass in null files.");
		}
		File aFile1 = file1;
		File aFile2 = file2;

		// Only existing regular files are replaced by their parent; a nonexistent path is compared
		// as given.
		if(file1.isFile())
		{
			aFile1 = file1.getParentFile();
		}
		if(file2.isFile())
		{
			aFile2 = file2.getParentFile();
		}
		//	Ok, use getCanonicalPath to perform the check.
		try
		{
			if(!aFile1.getCanonicalFile().equals(aFile2.getCanonicalFile()))
			{
				return false;
			}
		}
		catch(Exception e)
		{
			return false;
		}

		//	The directories were the same if we made it here.
		return true;
	}

	/** copyFile - Copies the file to a new location.
			@param fileSource The source file.
			@param fileDest The destination file.
			@param bOverwrite Whether to allow overwriting of the destination.
			@return True if the copy was successful.
	**/
	public static boolean copyFile(File fileSource, File fileDest, boolean bOverwrite)
	{
		if(fileSource == null || fileDest == null)
		{
			throw new IllegalArgumentException("Cannot pass in null files.");
		}
		// The overwrite check runs before the self-copy check, so copying a file onto itself with
		// bOverwrite false also returns false.
		if(fileDest.exists() && !bOverwrite)
		{
			return false;
		}
		// Do not copy a file onto itself.
		try
		{
			if(fileSource.getCanonicalFile().equals(fileDest.getCanonicalFile()))
			{
				return false;
			}
		}
		catch(IOException ex)
		{
			return false;
		}

		FileInputStream in = null;
		FileOutputStream out = null;
		try
		{
			long timeSource = fileSource.lastModified();

			in = new FileInputStream(fileSource);
			out = new FileOutputStream(fileDest);

			//	Transfer the data.
			byte[] buffer = new byte[64000];
			int iRead = 0;
			while(iRead != -1)
			{
				iRead = in.read(buffer,0,buffer.length);

				if(iRead != -1)
				{
					out.write(buffer,0,iRead);
				}
			}
			out.flush();

			//	Close the file(s)
			in.close();
			out.close();

			//	Set the dates to be the same.
			fileDest.setLastModified(timeSource);
			return true;
		}
		catch (IOException e)
		{
			//	ok, so we couldn't copy it.
		}
		finally
		{
			if(in != null) try { in.close(); } catch (Exception e){}
			if(out != null) try { out.close(); } catch (Exception e){}
		}

		return false;
	}

	/** getCanonicalPath - Returns the canonical path of a file, or null
	if it could not be retrieved.
	**/
	public static String getCanonicalPath(File file)
	{
		if(file == null)
		{
			throw new IllegalArgumentException("Cannot pass in null file.");
		}
		try
		{
			return file.getCanonicalPath();
		}
		catch(Exception ex)
		{
			return null;
		}
	}

	/** which - Returns the absolute path of the file, looking relative to the base
	directory and then through the search path.
	@param fileBase The directory to resolve relative names against.
	@param strFile The file to get the absolute path for.
	@return String The absolute path to the file, or null if it could not be determined.
	**/
	public static String which(File fileBase, String strFile)
	{
		if(fileBase == null || strFile == null)
		{
			throw new IllegalArgumentException("Cannot pass in null param.");
		}
		String strRet = strFile;

		// Check the exact file that was passed in.
		if(!isAbsolute(strRet))
		{
			// Not absolute, so try relative right now.
			File fileOrig = new File(fileBase,strRet);

			if(!fileOrig.exists())
			{
				// Didn't find it, so check the SEARCH_PATH property(s).
				String strSearchProp = Config.getProperty(SEARCH_PATH, "java.library.path");

				// Parse through each token.
				StringTokenizer st = new StringTokenizer(System.getProperty(strSearchProp),System.getProperty("path.separator"));

				while (st.hasMoreTokens())
				{
					String strCurTok = st.nextToken();
					File fileParent = new File(strCurTok);

					// An existing plain file on the path is treated as a JAR or ZIP and searched
					// for an entry with this exact name. A hit returns
					// "canonical-archive-path!/entry", which skips the existence checks below.
					if(fileParent.exists() && fileParent.isFile())
					{
						//	Check for the entry inside the JAR (or ZIP) file.
						ZipFile zipFile = null;
						try
						{
							zipFile = new ZipFile(fileParent);
							ZipEntry zipEntry = zipFile.getEntry(strRet);
							if (zipEntry != null)
							{
								strRet = getCanonicalPath(fileParent) + "!/" + zipEntry.getName();
								return strRet;
							}
							else
							{
								// No reference in this JAR file (or ZIP), so just skip it.
							}
						}
						catch (Exception e)
						{
							// An unreadable or non-archive file only prints a trace, and the
							// search goes on with the next entry.
							e.printStackTrace();
						}
						finally
						{
							if(zipFile != null) try { zipFile.close(); } catch (Exception e){}
						}
					}
					else
					{
						// Try this token, plus the original string as a file.
						File fileTry = new File(strCurTok, strRet);
						if(fileTry.exists())
						{
							// We found it, so we are ok, set strRet to this value and quit.
							strRet = getCanonicalPath(fileTry);
							break;
						}
					}
				}//Finished checking the tokens
			}// Checked the search properties
		}//	Check the original string for existance.

		// If it was found, strRet is its actual value here.
		if(!isAbsolute(strRet))
		{
			// Still relative, so resolve it against the base directory.
			File fileTryAgain = new File(fileBase, strRet);

			if(!fileTryAgain.exists())
			{
				//	Still cannot find it, so set it to 'not present'
				strRet = null;
			}
			else
			{
				//	Make strRet be the exact, full path now.
				strRet = getCanonicalPath(fileTryAgain);
			}
		}

		//	One more step. If we still have a return value, make sure the file
		//	really exists at that path.
		if(strRet != null)
		{
			File fileAbs = new File(strRet);

			if(!fileAbs.exists())
			{
				//	Still cannot find it, so set it to 'not present'
				strRet = null;
			}
			else
			{
				//	Make strRet be the exact, full path, since the file 'is' there.
				strRet = getCanonicalPath(fileAbs);
			}
		}


		return strRet;
	}

}//	End of FileHelper class.
