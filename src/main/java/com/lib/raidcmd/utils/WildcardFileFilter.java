package com.lib.raidcmd.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose name matches a wildcard pattern: '*' any run of characters, '?' one
 * character. Until a pattern is set every file is accepted.
 */
public class WildcardFileFilter implements FileFilter
{
	/**
	 * DOTALL lets '*' and '?' also match line breaks within a name.
	 */
	private Pattern pattern = Pattern.compile(".*", Pattern.DOTALL);

	public void setFilter(String strFilter)
	{
		StringBuilder sbRegex = new StringBuilder();
		// Every other character is quoted, so '.' or '[' match only themselves: "a.txt" matches
		// "a.txt" but not "abtxt".
		for (char ch : strFilter.toCharArray())
		{
			if (ch == '*')
				sbRegex.append(".*");
			else if (ch == '?')
				sbRegex.append('.');
			else
				sbRegex.append(Pattern.quote(String.valueOf(ch)));
		}
		pattern = Pattern.compile(sbRegex.toString(), Pattern.DOTALL);
	}

	public boolean accept(File aFile)
	{
		// matches() needs the whole name to fit: "*.log" accepts "x.log" but not "x.log.1".
		return pattern.matcher(aFile.getName()).matches();
	}
}
