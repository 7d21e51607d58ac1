package com.lib.raidcmd.utils;

import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**This Helper class is a collection of methods that appear to be useful in the general sense. These methods do not require GUI components, thread support, nor much programmer flair in order to perform. They are little more than quick accesses to functionality or general niceness that programmers often may find annoying to do day in and out. 
 *Please refer to each method for full details specific to its family.*/

public abstract class Helper {

    /**Not instantiable.*/
    private Helper() {

    }

    /**Will return a string that has been padded to the given length by the given char.
     *@param   strString String to pad
     *@param   chPad     Padding character
     *@param   iLen      Length to pad to
     *@param   bLeftJustified Whether to pad to the left of the string
     *@return  String resulting
     *@exception IllegalArgumentException Thrown if you pass in null.*/
    public static String padString(String strString, char chPad, int iLen, boolean bLeftJustified) {
        if (strString == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        StringBuffer sbString = new StringBuffer();

        // True puts the text first with padding after it, e.g. "7", '0', 3 gives "700"; false
        // gives "007".
        if (bLeftJustified == true) {
            sbString.append(strString);
        }

        // Padding is added only while the length is below iLen, so a string already that long or
        // longer is returned unchanged.
        for (int i = strString.length(); i < iLen; i++) {
            sbString.append("" + chPad);
        }

        if (bLeftJustified == false) {
            sbString.append(strString);
        }

        //Return string
        return sbString.toString();
    }

    /**Will return an integer from a given string. If the string is not an int, the given default int is returned.
     *@param   strString  String to parse
     *@param   iDefault   Default int
     *@return  int        Integer that was parsed or de default value iDefault
     *
     *@exception IllegalArgumentException
     *Thrown if you pass in null.*/
    public static int parseInt(String strString, int iDefault) {
        if (strString == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        int iRet = iDefault;

        // Any parse failure, including surrounding spaces, an empty string or a value beyond int
        // range, yields iDefault, e.g. " 42" returns the default.
        try {
            iRet = Integer.parseInt(strString);
        } catch (final Exception excep) {
            iRet = iDefault;
        }

        return iRet;
    }

    /**Will strip trailing cr/lf characters from the given string. If no full line separator is found at the end, trailing occurences of its last character are stripped instead.
     *
     *@param   strString String to strip from
     *@return  String stripped
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String stripCR(String strString) {
        if (strString == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        String strRet = strString;
        boolean bDone = false;

        // The separator is matched whole and removed repeatedly, so on a system using "\r\n" the
        // text "a\r\n\r\n" becomes "a".
        while (strRet.endsWith(System.getProperty("line.separator")) == true) {
            bDone = true;

            //Remove number of termination chars.
            strRet = strRet.substring(0, strRet.length() - System.getProperty("line.separator").length());
        }

        // Runs only when no full separator was at the end and the separator has two characters;
        // then trailing copies of its second character are removed, e.g. "a\n\n" becomes "a" when
        // the separator is "\r\n".
        if ((bDone == false) && (System.getProperty("line.separator").length() == 2)) {
            while (strRet.endsWith(System.getProperty("line.separator").charAt(1) + "") == true) {
                strRet = strRet.substring(0, strRet.length() - 1);
            }
        }

        return strRet;
    }

    /**Will elliminate any characters after the first occurence of a cr/lf character.
     *@param   strString String to strip from
     *@return  String Stripped string
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String getStringUpToCR(String strString) {
        if (strString == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        String strRet = strString;
        // The text is first cut at the first full separator, e.g. "ab\r\ncd" becomes "ab" when the
        // separator is "\r\n".
        int iCR = strRet.indexOf(System.getProperty("line.separator"));

        if (iCR != -1) {
            strRet = strRet.substring(0, iCR);
        }

        // A lone second separator character also ends the line, so "ab\ncd" becomes "ab" on a
        // system using "\r\n"; single-character separators are fully handled by the cut above.
        if (System.getProperty("line.separator").length() == 2) {
            iCR = strRet.indexOf(System.getProperty("line.separator").charAt(1));

            if (iCR != -1) {
                strRet = strRet.substring(0, iCR);
            }
        }

        return strRet;
    }

    /**Will set the current date on the system (currently only Windows platforms are supported). True is returned if successful.*/
    public static boolean setDate(DateFormat formatter, String strDate) {
        if ((formatter == null) || (strDate == null)) {
            throw new IllegalArgumentException("Cannot pass in null param.");
        }

        try {
            // The parsed date is formatted again with the same formatter, so the command receives
            // the formatter's own layout rather than the caller's raw text.
            final Date newDate = formatter.parse(strDate);

            if (newDate == null) {
                return false;
            }

            //Get OS name.
            final String strOS = System.getProperty("os.name");
            String strRun = null;

            //Get exe to run.
            if (strOS.startsWith("Windows NT") || strOS.startsWith("Windows 2000")) {
                strRun = "cmd.exe /c date " + formatter.format(newDate);
            } else if (strOS.startsWith("Windows")) {
                strRun = "command.com /c date " + formatter.format(newDate);
            } else {
                return false;
            }

            //Run the command.
            final Process process = Runtime.getRuntime().exec(strRun, null);
            // Waiting keeps the change complete before returning; the exit code is not read, so
            // true means the command ran, not that the shell accepted the date.
            process.waitFor();

            return true;
        } catch (final Exception e) {
            //Date conversion error or command error.
            return false;
        }
    }

    /**Will set the current time on the system (currently only Windows platforms are supported). True is returned if successful.*/
    public static boolean setTime(DateFormat formatter, String strTime) {
        if ((formatter == null) || (strTime == null)) {
            throw new IllegalArgumentException("Cannot pass in null param.");
        }

        try {
            // The parsed time is formatted again with the same formatter, so the command receives
            // the formatter's own layout rather than the caller's raw text.
            final Date newTime = formatter.parse(strTime);

            if (newTime == null) {
                return false;
            }

            //Get OS name.
            final String strOS = System.getProperty("os.name");
            String strRun = null;

            //Get exe to run.
            if (strOS.startsWith("Windows NT") || strOS.startsWith("Windows 2000")) {
                strRun = "cmd.exe /c time " + formatter.format(newTime);
            } else if (strOS.startsWith("Windows")) {
                strRun = "command.com /c time " + formatter.format(newTime);
            } else {
                return false;
            }

            //Run the specified command
            final Process process = Runtime.getRuntime().exec(strRun, null);
            // Waiting keeps the change complete before returning; the exit code is not read, so
            // true means the command ran, not that the shell accepted the time.
            process.waitFor();

            return true;
        } catch (final Exception e) {
            //Date conversion error or command error.
            return false;
        }
    }

    /**Will remove quotes from a string and leave the rest in tact.
     *@param   strString The string to remove quotes from
     *@return  String The string without its quotes
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String removeQuotes(String strString) {
        if (strString == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        final StringBuffer sbString = new StringBuffer();

        //Step through the string.
        for (int i = 0; i < strString.length(); i++) {
            // Only double quotes are dropped; single quotes are kept, e.g. say "it's" becomes say
            // it's.
            if (strString.charAt(i) != '"') {
                try {
                    sbString.append(strString.charAt(i));
                } catch (final Exception ex) {
                    //Should technically never occur, if it does things are busted.
                    ex.printStackTrace();
                }
            }
        }

        return sbString.toString();
    }

    /**Will split a string into all the parameters that are split by the space character and return a Vector of Strings of these parameters. If bProcessQuotes is true, spaces within sets of double-quotes are not treated as delimiters, though the resulting strings will be returned without any of their quotes.*/
    public static Vector splitParams(String strParams, boolean bProcessQuotes) {
        if (strParams == null) {
            throw new IllegalArgumentException("Cannot pass in null params.");
        }

        final Vector vecRet = new Vector();

        // Blank or all-space input gives an empty Vector rather than one empty entry.
        if (strParams.trim().length() == 0) {
            return vecRet;
        }

        //A StringBuffer allows for appending unlike the String class.
        boolean bWithinQuotes = false;
        final StringBuffer sbCurrent = new StringBuffer(strParams.length());

        final int iLen = strParams.length();

        //Step through the string. Looking for spaces.
        for (int i = 0; i < iLen; i++) {
            //Are we processing quotes and did we find a quote?
            if ((bProcessQuotes == true) && (strParams.charAt(i) == '"')) {
                //Adjust whether to deal with quoted data.
                bWithinQuotes = !bWithinQuotes;
            } else //Did we find a space and should we treat it like a delimiter?
            if ((bWithinQuotes == false) && (strParams.charAt(i) == ' ')) {
                //Should we add what has been parsed so far?
                if (sbCurrent.length() > 0) {
                    //Add.
                    vecRet.add(sbCurrent.toString());

                    //Clear buffer.
                    sbCurrent.delete(0, sbCurrent.length());
                }
            } else {
                //Looks like a standard character.
                try {
                    // Example with quote processing on: a "b c" d gives [a, b c, d]; with it off
                    // the same input gives [a, "b, c", d].
                    sbCurrent.append(strParams.charAt(i));
                } catch (final Exception ex) {
                    //Should technically never occur, if it does things are busted.
                    ex.printStackTrace();
                }
            }
        }

        //Add a resulting parsed string?
        if (sbCurrent.length() > 0) {
            vecRet.add(sbCurrent.toString());
        }

        return vecRet;
    }

    /**Will return a copy of the given properties allocated as its own instance.
     *@param   propSrc Properties to copy, cannot be null
     *@return  Properties object allocated to be of the same value and size as the given one
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static Properties copy(Properties propSrc) {
        if (propSrc == null) {
            throw new IllegalArgumentException("Cannot pass in null properties.");
        }

        final Properties propDest = new Properties();

        // keys() enumerates only entries held directly in the source, so its default properties
        // are not carried into the copy.
        for (final Enumeration enumSrc = propSrc.keys(); enumSrc.hasMoreElements();) {
            //Put property into dest.
            final String strCur = (String) enumSrc.nextElement();
            propDest.setProperty(strCur, propSrc.getProperty(strCur));
        }

        //Return the copied object.
        return propDest;
    }

    /**Will return all system properties as equals separated strings (name=value).
     *@return String[] Copy of retrieved values*/
    public static String[] getEnvironment() {
        //Get system props.
        final Properties propVars = System.getProperties();

        //Allocate return set.
        final String[] strArr = new String[propVars.size()];
        int iCur = 0;

        //Step through the holding object enumerating each element.
        for (final Enumeration enumVars = propVars.keys(); enumVars.hasMoreElements();) {
            //Get the name of the cur element.
            final String strName = (String) enumVars.nextElement();

            //Place string in set.
            strArr[iCur] = strName + "=" + propVars.getProperty(strName);

            ++iCur;
        }

        //Return set.
        return strArr;
    }

    /**Will use the underline character and return a string of the same length.
     *@param   string   String to emulate
     *@param   ch       Char to use in '-' place
     *@return  String string symbolizing underline of the given String
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String underline(String string, char ch) {
        if (string == null) {
            throw new IllegalArgumentException("Cannot pass in null string.");
        }

        // The result always has the same length as the input, e.g. "abc" with '-' gives "---", and
        // an empty string gives an empty result.
        final StringBuffer sbRet = new StringBuffer(string.length());

        for (int i = 0; i < string.length(); i++) {
            sbRet.append("" + ch);
        }

        return sbRet.toString();
    }

    /**Will return the given class or null if it could not be found.
     *@param   strClass   String containing a classname
     *@return  Class either null or the resulting class
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static Class getClassForName(String strClass) {
        if (strClass == null) {
            throw new IllegalArgumentException("Cannot pass in null class name.");
        }

        // Class.forName also initialises the class, so a static initialiser that fails is reported
        // as not found.
        try {
            //Return the classname.
            return Class.forName(strClass);
            //Throwable is caught so that linkage errors are intercepted as well.
        } catch (final Throwable excep) {
            //Not found.
            return null;
        }
    }

    /**Will return the message describing why the given class could not be loaded, or null if it could be found.
     *@param   strClass   String containing a classname
     *@return  String null if it could be found, or the error message if it could not
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String getMissingDependantClass(String strClass) {
        if (strClass == null) {
            throw new IllegalArgumentException("Cannot pass in null class name.");
        }

        // Class.forName also initialises the class, so a failing static initialiser is reported
        // here like a missing class.
        try {
            //Get the classname.
            Class.forName(strClass);

            //Found it.
            return null;
            //Throwable is caught so that linkage errors are intercepted as well.
        } catch (final Throwable t) {
            // The message comes from the throwable unchanged; for a missing class it is usually
            // the class name.
            return t.getMessage();
        }
    }

    /**Will throw an exception in a friendly manner if a given class, that was specified in the getMissingDependentClass(String strClass) is not found.
     *@param   strClass      Classname to base on
     *@param   strJAR        JAR it is probably in
     *@exception  Exception  Thrown if class could not be found
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static void checkMissingDependantClass(String strClass, String strJAR) throws Exception {
        //Get the necessary missing class.
        final String strMessage = getMissingDependantClass(strClass);

        //Should we throw an exception?
        if (strMessage != null) {
            // The JAR name is optional and only changes the wording of the message.
            if (strJAR != null) {
                throw new Exception("Missing dependant class - " + strMessage + ", possibly from " + strJAR + ".");
            } else {
                throw new Exception("Missing dependant class - " + strMessage + ".");
            }
        }
    }

    /**Will return the name of the innermost package implied by the given class name, i.e. the part between the last two dots. If there is no package, null is returned.
     *@param   strFullyQualifiedClassName String to base on
     *@return  String innermost package name, or null
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String getPackageFromFullyQualifiedClassName(String strFullyQualifiedClassName) {
        if (strFullyQualifiedClassName == null) {
            throw new IllegalArgumentException("Cannot pass in null class name.");
        }

        //Step from the end until a type ending dot is found.
        final int iLastDot = strFullyQualifiedClassName.lastIndexOf('.');

        // A name with no dot, such as "C", or one whose only dot is first, such as ".C", has no
        // package; "a..C" gives an empty string.
        if ((iLastDot == -1) || (iLastDot == 0)) //Not found or stands by its lonesome.
        {
            return null;
        }

        //Now figure out the next past one.
        int iLastButOneDot = strFullyQualifiedClassName.lastIndexOf('.', (iLastDot - 1));

        //Get the desired substring.
        final String strPackage = strFullyQualifiedClassName.substring((iLastButOneDot + 1), iLastDot);

        return strPackage;
    }

    /**Will return the web page located at the given URL, or null if it was not able to be retrieved.
     *@param   strURL    String containing URL
     *@return  String null if problem, otherwise page returned as one string
     *@exception IllegalArgumentException
     *             Thrown if you pass in null.*/
    public static String getWebPage(String strURL) {
        if (strURL == null) {
            throw new IllegalArgumentException("Cannot pass in null URL.");
        }

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            //Connect to the URL.
            final URL urlCurrent = new URL(strURL);
            final URLConnection urlConn = urlCurrent.openConnection();
            // Only HTTP or HTTPS URLs work; any other scheme fails this cast and the method
            // returns null.
            final HttpURLConnection httpConn = (HttpURLConnection) urlConn;
            // Asking for the response code sends the request; an error status then makes
            // getInputStream throw, so error pages give null rather than their body.
            httpConn.getResponseCode();

            //Get stream.
            final BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());

            //Read the stream, very simple text reader.
            final byte[] buf = new byte[1024];
            int b = 0;

            //Read until nothing more.
            while ((b = bis.read(buf)) > 0) {
                //Build up the buffer...just bytes.
                baos.write(buf, 0, b);
            }

            bis.close();
            httpConn.disconnect();

            // Bytes are decoded with the platform default charset, not the charset the server
            // names.
            return baos.toString();
        } catch (final Exception e) {
            // A malformed URL, connection failure or read error all give null; no stream or
            // connection is closed on this path.
            return null;
        }
    }

    /**This will simply iterate through all elements simply for the return count.
     *@param   enu    Enumeration to step through
     *@return  int the size of the enum or just the number of times it had hasMoreElements() return true.
     *@exception IllegalArgumentException
     *           Thrown if you pass in null.*/
    public static int getSize(Enumeration enu) {
        if (enu == null) {
            throw new IllegalArgumentException("Cannot pass in null enum.");
        }

        int iCount = 0;

        // The enumeration is consumed; it cannot be walked again afterwards, so callers needing
        // the elements must get a fresh one.
        while (enu.hasMoreElements() == true) {
            //Get element we don't care about yet.
            enu.nextElement();

            //Update count.
            ++iCount;
        }

        return iCount;
    }

    /**Will take the given KeyEvent and return a string that is an appropriate PrintableString.
     *@param   evtKey KeyEvent to base on
     *@return  String string representation of the input event
     *@exception IllegalArgumentException
     *              Thrown if you pass in null.*/
    public static String getKeyText(KeyEvent evtKey) {
        if (evtKey == null) {
            throw new IllegalArgumentException("Cannot pass in null event.");
        }

        boolean bDone = false;

        //Setup.
        int iKeyCode = evtKey.getKeyCode();
        final int iModifiers = evtKey.getModifiers();
        final StringBuffer sbKeyText = new StringBuffer(30);

        //Printable?
        if ((iModifiers == 0) || (iModifiers == 1)) {
            char c = evtKey.getKeyChar();

            // Characters 32 to 126 are the printable ASCII range, space through tilde; anything
            // outside it, such as Enter or a letter above 126, falls through to the named-key
            // handling below.
            if ((c >= 32) && (c <= 126)) {
                //Update.
                sbKeyText.append("PRINTABLE");

                //Done.
                return sbKeyText.toString();
            }
        }

        //First of all deal with modifiers.
        if (((iModifiers & KeyEvent.ALT_MASK) != 0) && ((iModifiers & KeyEvent.CTRL_MASK) != 0)) {
            sbKeyText.append("ALTCTRL");
        } else if ((iModifiers & KeyEvent.ALT_MASK) != 0) {
            sbKeyText.append("ALT");
        } else if ((iModifiers & KeyEvent.CTRL_MASK) != 0) {
            sbKeyText.append("CTRL");
        }

        //Now these funky shift only codes that are not universal.
        if ((iModifiers & KeyEvent.SHIFT_MASK) != 0) //Handle specific keycode change. These only exist on the standard latin (US) keyboard.
        {
            // With shift held, the typed character replaces the key code so the second switch
            // names the symbol rather than the physical key, e.g. shift with '(' reports
            // LeftParenthesis instead of 9.
            switch (evtKey.getKeyChar()) {
                case '!':
                    iKeyCode = KeyEvent.VK_EXCLAMATION_MARK;
                    break;

                case '"':
                    iKeyCode = KeyEvent.VK_QUOTE;
                    break;

                case '#':
                    iKeyCode = KeyEvent.VK_NUMBER_SIGN;
                    break;

                case '$':
                    iKeyCode = KeyEvent.VK_DOLLAR;
                    break;

                case '&':
                    iKeyCode = KeyEvent.VK_AMPERSAND;
                    break;

                case '\'':
                    iKeyCode = KeyEvent.VK_QUOTE;
                    break;

                case '(':
                    iKeyCode = KeyEvent.VK_LEFT_PARENTHESIS;
                    break;

                case ')':
                    iKeyCode = KeyEvent.VK_RIGHT_PARENTHESIS;
                    break;

                case '*':
                    iKeyCode = KeyEvent.VK_ASTERISK;
                    break;

                case '+':
                    iKeyCode = KeyEvent.VK_PLUS;
                    break;

                case ',':
                    iKeyCode = KeyEvent.VK_COMMA;
                    break;

                case '-':
                    iKeyCode = KeyEvent.VK_MINUS;
                    break;

                case '.':
                    iKeyCode = KeyEvent.VK_PERIOD;
                    break;

                case '/':
                    iKeyCode = KeyEvent.VK_SLASH;
                    break;

                case '\\':
                    iKeyCode = KeyEvent.VK_BACK_SLASH;
                    break;

                case '@':
                    iKeyCode = KeyEvent.VK_AT;
                    break;

                case '[':
                    iKeyCode = KeyEvent.VK_OPEN_BRACKET;
                    break;

                case ']':
                    iKeyCode = KeyEvent.VK_CLOSE_BRACKET;
                    break;

                case '^':
                    iKeyCode = KeyEvent.VK_CIRCUMFLEX;
                    break;

                case '_':
                    iKeyCode = KeyEvent.VK_UNDERSCORE;
                    break;

                case '`':
                    iKeyCode = KeyEvent.VK_BACK_QUOTE;
                    break;

                case ':':
                    iKeyCode = KeyEvent.VK_COLON;
                    break;

                case ';':
                    iKeyCode = KeyEvent.VK_SEMICOLON;
                    break;

                case '<':
                    iKeyCode = KeyEvent.VK_LESS;
                    break;

                case '>':
                    iKeyCode = KeyEvent.VK_GREATER;
                    break;

                // These three characters get their text here and set bDone, so the key-code switch
                // below is skipped and no SHIFT prefix is added.
                case '?':
                    sbKeyText.append("QuestionMark");
                    bDone = true;
                    break;

                //We have to handle keys that have unique codes for themselves explicitly.
                case '|':
                    sbKeyText.append("Pipe");
                    bDone = true;
                    break;

                case '{':
                    iKeyCode = KeyEvent.VK_BRACELEFT;
                    break;

                case '}':
                    iKeyCode = KeyEvent.VK_BRACERIGHT;
                    break;

                case '~':
                    iKeyCode = KeyEvent.VK_DEAD_TILDE;
                    break;

                case '%':
                    sbKeyText.append("Percent");
                    bDone = true;
                    break;

                // Any other shifted character keeps its key code and gets a SHIFT prefix, e.g.
                // shift with F1 gives "SHIFTF1" and Ctrl with shift and A gives "CTRLSHIFTA".
                default:
                    sbKeyText.append("SHIFT");
            }
        }

        //Now the default switch statement.
        if (bDone == false) {
            // Keys with no case here leave only whatever modifier prefix was written, so the
            // result can be an empty string for an unmodified unknown key.
            switch (iKeyCode) {
                //Single word KeyCodes.
                case KeyEvent.VK_ALT_GRAPH:
                    sbKeyText.append("AltGraph");
                    break;

                case KeyEvent.VK_BACK_SPACE:
                    sbKeyText.append("Backspace");
                    break;

                case KeyEvent.VK_CANCEL:
                    sbKeyText.append("Cancel");
                    break;

                case KeyEvent.VK_CAPS_LOCK:
                    sbKeyText.append("CapsLock");
                    break;

                case KeyEvent.VK_CLEAR:
                    sbKeyText.append("Clear");
                    break;

                case KeyEvent.VK_DELETE:
                    sbKeyText.append("Delete");
                    break;

                case KeyEvent.VK_END:
                    sbKeyText.append("End");
                    break;

                case KeyEvent.VK_ENTER:
                    sbKeyText.append("Enter");
                    break;

                case KeyEvent.VK_ESCAPE:
                    sbKeyText.append("Escape");
                    break;

                case KeyEvent.VK_FINAL:
                    sbKeyText.append("Final");
                    break;

                case KeyEvent.VK_HELP:
                    sbKeyText.append("Help");
                    break;

                case KeyEvent.VK_HOME:
                    sbKeyText.append("Home");
                    break;

                case KeyEvent.VK_INSERT:
                    sbKeyText.append("Insert");
                    break;

                case KeyEvent.VK_META:
                    sbKeyText.append("Meta");
                    break;

                case KeyEvent.VK_NUM_LOCK:
                    sbKeyText.append("NumLock");
                    break;

                case KeyEvent.VK_PAUSE:
                    sbKeyText.append("Pause");
                    break;

                case KeyEvent.VK_INVERTED_EXCLAMATION_MARK:
                    sbKeyText.append("InvertedExclamationMark");
                    break;

                case KeyEvent.VK_PRINTSCREEN:
                    sbKeyText.append("PrintScreen");
                    break;

                case KeyEvent.VK_SCROLL_LOCK:
                    sbKeyText.append("ScrollLock");
                    break;

                case KeyEvent.VK_SPACE:
                    sbKeyText.append("Space");
                    break;

                case KeyEvent.VK_TAB:
                    sbKeyText.append("Tab");
                    break;

                case KeyEvent.VK_DEAD_ABOVEDOT:
                    sbKeyText.append("DeadAboveDot");
                    break;

                case KeyEvent.VK_DEAD_ABOVERING:
                    sbKeyText.append("DeadAboveRing");
                    break;

                case KeyEvent.VK_DEAD_ACUTE:
                    sbKeyText.append("DeadAcute");
                    break;

                case KeyEvent.VK_DEAD_BREVE:
                    sbKeyText.append("DeadBreve");
                    break;

                case KeyEvent.VK_DEAD_CARON:
                    sbKeyText.append("DeadCaron");
                    break;

                case KeyEvent.VK_DEAD_CEDILLA:
                    sbKeyText.append("DeadCedilla");
                    break;

                case KeyEvent.VK_DEAD_CIRCUMFLEX:
                    sbKeyText.append("DeadCircumflex");
                    break;

                case KeyEvent.VK_DEAD_DIAERESIS:
                    sbKeyText.append("DeadDiaeresis");
                    break;

                case KeyEvent.VK_DEAD_DOUBLEACUTE:
                    sbKeyText.append("DeadDoubleAcute");
                    break;

                case KeyEvent.VK_DEAD_GRAVE:
                    sbKeyText.append("DeadGrave");
                    break;

                case KeyEvent.VK_DEAD_IOTA:
                    sbKeyText.append("DeadIota");
                    break;

                case KeyEvent.VK_DEAD_MACRON:
                    sbKeyText.append("DeadMacron");
                    break;

                case KeyEvent.VK_DEAD_OGONEK:
                    sbKeyText.append("DeadOgonek");
                    break;

                case KeyEvent.VK_DEAD_SEMIVOICED_SOUND:
                    sbKeyText.append("DeadSemivoicedSound");
                    break;

                case KeyEvent.VK_DEAD_TILDE:
                    sbKeyText.append("DeadTilde");
                    break;

                case KeyEvent.VK_DEAD_VOICED_SOUND:
                    sbKeyText.append("DeadVoicedSound");
                    break;

                // special handling cases:

                case KeyEvent.VK_UP:
                    sbKeyText.append("Up");
                    break;

                case KeyEvent.VK_KP_UP:
                    sbKeyText.append("Up");
                    break;

                case KeyEvent.VK_DOWN:
                    sbKeyText.append("Down");
                    break;

                case KeyEvent.VK_KP_DOWN:
                    sbKeyText.append("Down");
                    break;

                case KeyEvent.VK_LEFT:
                    sbKeyText.append("Left");
                    break;

                case KeyEvent.VK_KP_LEFT:
                    sbKeyText.append("Left");
                    break;

                case KeyEvent.VK_RIGHT:
                    sbKeyText.append("Right");
                    break;

                case KeyEvent.VK_KP_RIGHT:
                    sbKeyText.append("Right");
                    break;

                case KeyEvent.VK_PAGE_UP:
                    sbKeyText.append("PageUp");
                    break;

                case KeyEvent.VK_PAGE_DOWN:
                    sbKeyText.append("PageDown");
                    break;

                case KeyEvent.VK_COMMA:
                    sbKeyText.append("Comma");
                    break;

                case KeyEvent.VK_MINUS:
                    sbKeyText.append("Minus");
                    break;

                case KeyEvent.VK_PERIOD:
                    sbKeyText.append("Period");
                    break;

                case KeyEvent.VK_SLASH:
                    sbKeyText.append("Slash");
                    break;

                case KeyEvent.VK_OPEN_BRACKET:
                    sbKeyText.append("OpenBracket");
                    break;

                case KeyEvent.VK_CLOSE_BRACKET:
                    sbKeyText.append("CloseBracket");
                    break;

                case KeyEvent.VK_BACK_SLASH:
                    sbKeyText.append("Backslash");
                    break;

                case KeyEvent.VK_BACK_QUOTE:
                    sbKeyText.append("BackQuote");
                    break;

                case KeyEvent.VK_AMPERSAND:
                    sbKeyText.append("Ampersand");
                    break;

                case KeyEvent.VK_ASTERISK:
                    sbKeyText.append("Asterisk");
                    break;

                case KeyEvent.VK_QUOTE:
                    sbKeyText.append("Quote");
                    break;

                case KeyEvent.VK_QUOTEDBL:
                    sbKeyText.append("DoubleQuote");
                    break;

                case KeyEvent.VK_LESS:
                    sbKeyText.append("Less");
                    break;

                case KeyEvent.VK_GREATER:
                    sbKeyText.append("Greater");
                    break;

                case KeyEvent.VK_EQUALS:
                    sbKeyText.append("Equals");
                    break;

                case KeyEvent.VK_PLUS:
                    sbKeyText.append("Plus");
                    break;

                case KeyEvent.VK_BRACELEFT:
                    sbKeyText.append("LeftBrace");
                    break;

                case KeyEvent.VK_BRACERIGHT:
                    sbKeyText.append("RightBrace");
                    break;

                case KeyEvent.VK_AT:
                    sbKeyText.append("At");
                    break;

                case KeyEvent.VK_COLON:
                    sbKeyText.append("Colon");
                    break;

                case KeyEvent.VK_CIRCUMFLEX:
                    sbKeyText.append("Circumflex");
                    break;

                case KeyEvent.VK_DOLLAR:
                    sbKeyText.append("Dollar");
                    break;

                case KeyEvent.VK_EURO_SIGN:
                    sbKeyText.append("Euro");
                    break;

                case KeyEvent.VK_EXCLAMATION_MARK:
                    sbKeyText.append("ExclamationMark");
                    break;

                case KeyEvent.VK_NUMBER_SIGN:
                    sbKeyText.append("NumberSign");
                    break;

                case KeyEvent.VK_LEFT_PARENTHESIS:
                    sbKeyText.append("LeftParenthesis");
                    break;

                case KeyEvent.VK_RIGHT_PARENTHESIS:
                    sbKeyText.append("RightParenthesis");
                    break;

                case KeyEvent.VK_UNDERSCORE:
                    sbKeyText.append("Underscore");
                    break;

                case KeyEvent.VK_SEMICOLON:
                    sbKeyText.append("Semicolon");
                    break;

                case KeyEvent.VK_COMPOSE:
                    sbKeyText.append("Compose");
                    break;

                //End of specials.

                //Numeric keys.
                case KeyEvent.VK_0:
                    sbKeyText.append("0");
                    break;

                case KeyEvent.VK_1:
                    sbKeyText.append("1");
                    break;

                case KeyEvent.VK_2:
                    sbKeyText.append("2");
                    break;

                case KeyEvent.VK_3:
                    sbKeyText.append("3");
                    break;

                case KeyEvent.VK_4:
                    sbKeyText.append("4");
                    break;

                case KeyEvent.VK_5:
                    sbKeyText.append("5");
                    break;

                case KeyEvent.VK_6:
                    sbKeyText.append("6");
                    break;

                case KeyEvent.VK_7:
                    sbKeyText.append("7");
                    break;

                case KeyEvent.VK_8:
                    sbKeyText.append("8");
                    break;

                case KeyEvent.VK_9:
                    sbKeyText.append("9");
                    break;

                //Ascii (and other) upper case letters (A-Z).
                case KeyEvent.VK_A:
                    sbKeyText.append("A");
                    break;

                case KeyEvent.VK_B:
                    sbKeyText.append("B");
                    break;

                case KeyEvent.VK_C:
                    sbKeyText.append("C");
                    break;

                case KeyEvent.VK_D:
                    sbKeyText.append("D");
                    break;

                case KeyEvent.VK_E:
                    sbKeyText.append("E");
                    break;

                case KeyEvent.VK_F:
                    sbKeyText.append("F");
                    break;

                case KeyEvent.VK_G:
                    sbKeyText.append("G");
                    break;

                case KeyEvent.VK_H:
                    sbKeyText.append("H");
                    break;

                case KeyEvent.VK_I:
                    sbKeyText.append("I");
                    break;

                case KeyEvent.VK_J:
                    sbKeyText.append("J");
                    break;

                case KeyEvent.VK_K:
                    sbKeyText.append("K");
                    break;

                case KeyEvent.VK_L:
                    sbKeyText.append("L");
                    break;

                case KeyEvent.VK_M:
                    sbKeyText.append("M");
                    break;

                case KeyEvent.VK_N:
                    sbKeyText.append("N");
                    break;

                case KeyEvent.VK_O:
                    sbKeyText.append("O");
                    break;

                case KeyEvent.VK_P:
                    sbKeyText.append("P");
                    break;

                case KeyEvent.VK_Q:
                    sbKeyText.append("Q");
                    break;

                case KeyEvent.VK_R:
                    sbKeyText.append("R");
                    break;

                case KeyEvent.VK_S:
                    sbKeyText.append("S");
                    break;

                case KeyEvent.VK_T:
                    sbKeyText.append("T");
                    break;

                case KeyEvent.VK_U:
                    sbKeyText.append("U");
                    break;

                case KeyEvent.VK_V:
                    sbKeyText.append("V");
                    break;

                case KeyEvent.VK_W:
                    sbKeyText.append("W");
                    break;

                case KeyEvent.VK_X:
                    sbKeyText.append("X");
                    break;

                case KeyEvent.VK_Y:
                    sbKeyText.append("Y");
                    break;

                case KeyEvent.VK_Z:
                    sbKeyText.append("Z");
                    break;

                //Numeric pad keys.
                case KeyEvent.VK_NUMPAD0:
                    sbKeyText.append("NumPad0");
                    break;

                case KeyEvent.VK_NUMPAD1:
                    sbKeyText.append("NumPad1");
                    break;

                case KeyEvent.VK_NUMPAD2:
                    sbKeyText.append("NumPad2");
                    break;

                case KeyEvent.VK_NUMPAD3:
                    sbKeyText.append("NumPad3");
                    break;

                case KeyEvent.VK_NUMPAD4:
                    sbKeyText.append("NumPad4");
                    break;

                case KeyEvent.VK_NUMPAD5:
                    sbKeyText.append("NumPad5");
                    break;

                case KeyEvent.VK_NUMPAD6:
                    sbKeyText.append("NumPad6");
                    break;

                case KeyEvent.VK_NUMPAD7:
                    sbKeyText.append("NumPad7");
                    break;

                case KeyEvent.VK_NUMPAD8:
                    sbKeyText.append("NumPad8");
                    break;

                case KeyEvent.VK_NUMPAD9:
                    sbKeyText.append("NumPad9");
                    break;

                case KeyEvent.VK_MULTIPLY:
                    sbKeyText.append("NumPadMultiply");
                    break;

                case KeyEvent.VK_ADD:
                    sbKeyText.append("NumPadPlus");
                    break;

                case KeyEvent.VK_SEPARATER:
                    sbKeyText.append("NumPadComma");
                    break;

                case KeyEvent.VK_SUBTRACT:
                    sbKeyText.append("NumPadMinus");
                    break;

                case KeyEvent.VK_DECIMAL:
                    sbKeyText.append("NumPadPeriod");
                    break;

                case KeyEvent.VK_DIVIDE:
                    sbKeyText.append("NumPadDivide");
                    break;

                //Function keys.
                case KeyEvent.VK_F1:
                    sbKeyText.append("F1");
                    break;

                case KeyEvent.VK_F2:
                    sbKeyText.append("F2");
                    break;

                case KeyEvent.VK_F3:
                    sbKeyText.append("F3");
                    break;

                case KeyEvent.VK_F4:
                    sbKeyText.append("F4");
                    break;

                case KeyEvent.VK_F5:
                    sbKeyText.append("F5");
                    break;

                case KeyEvent.VK_F6:
                    sbKeyText.append("F6");
                    break;

                case KeyEvent.VK_F7:
                    sbKeyText.append("F7");
                    break;

                case KeyEvent.VK_F8:
                    sbKeyText.append("F8");
                    break;

                case KeyEvent.VK_F9:
                    sbKeyText.append("F9");
                    break;

                case KeyEvent.VK_F10:
                    sbKeyText.append("F10");
                    break;

                case KeyEvent.VK_F11:
                    sbKeyText.append("F11");
                    break;

                case KeyEvent.VK_F12:
                    sbKeyText.append("F12");
                    break;

                case KeyEvent.VK_F13:
                    sbKeyText.append("F13");
                    break;

                case KeyEvent.VK_F14:
                    sbKeyText.append("F14");
                    break;

                case KeyEvent.VK_F15:
                    sbKeyText.append("F15");
                    break;

                case KeyEvent.VK_F16:
                    sbKeyText.append("F16");
                    break;

                case KeyEvent.VK_F17:
                    sbKeyText.append("F17");
                    break;

                case KeyEvent.VK_F18:
                    sbKeyText.append("F18");
                    break;

                case KeyEvent.VK_F19:
                    sbKeyText.append("F19");
                    break;

                case KeyEvent.VK_F20:
                    sbKeyText.append("F20");
                    break;

                case KeyEvent.VK_F21:
                    sbKeyText.append("F21");
                    break;

                case KeyEvent.VK_F22:
                    sbKeyText.append("F22");
                    break;

                case KeyEvent.VK_F23:
                    sbKeyText.append("F23");
                    break;

                case KeyEvent.VK_F24:
                    sbKeyText.append("F24");
                    break;

                //Editing keys.
                case KeyEvent.VK_STOP:
                    sbKeyText.append("Stop");
                    break;

                case KeyEvent.VK_AGAIN:
                    sbKeyText.append("Again");
                    break;

                case KeyEvent.VK_PROPS:
                    sbKeyText.append("Props");
                    break;

                case KeyEvent.VK_UNDO:
                    sbKeyText.append("Undo");
                    break;

                case KeyEvent.VK_COPY:
                    sbKeyText.append("Copy");
                    break;

                case KeyEvent.VK_PASTE:
                    sbKeyText.append("Paste");
                    break;

                case KeyEvent.VK_CUT:
                    sbKeyText.append("Cut");
                    break;

                case KeyEvent.VK_FIND:
                    sbKeyText.append("Find");
                    break;

                //Asian input method keys.
                case KeyEvent.VK_KANA:
                    sbKeyText.append("Kana");
                    break;

                case KeyEvent.VK_KANJI:
                    sbKeyText.append("Kanji");
                    break;

                case KeyEvent.VK_CONVERT:
                    sbKeyText.append("Convert");
                    break;

                case KeyEvent.VK_NONCONVERT:
                    sbKeyText.append("NoConvert");
                    break;

                case KeyEvent.VK_ACCEPT:
                    sbKeyText.append("Accept");
                    break;

                case KeyEvent.VK_MODECHANGE:
                    sbKeyText.append("ModeChange");
                    break;

                case KeyEvent.VK_FULL_WIDTH:
                    sbKeyText.append("FullWidth");
                    break;

                case KeyEvent.VK_HALF_WIDTH:
                    sbKeyText.append("HalfWidth");
                    break;

                case KeyEvent.VK_ALPHANUMERIC:
                    sbKeyText.append("Alphanumeric");
                    break;

                case KeyEvent.VK_KATAKANA:
                    sbKeyText.append("Katakana");
                    break;

                case KeyEvent.VK_HIRAGANA:
                    sbKeyText.append("Hiragana");
                    break;

                //Japanese stuff.
                case KeyEvent.VK_ROMAN_CHARACTERS:
                    sbKeyText.append("RomanCharacters");
                    break;

                case KeyEvent.VK_ALL_CANDIDATES:
                    sbKeyText.append("AllCandidates");
                    break;

                case KeyEvent.VK_PREVIOUS_CANDIDATE:
                    sbKeyText.append("PreviousCandidate");
                    break;

                case KeyEvent.VK_CODE_INPUT:
                    sbKeyText.append("CodeInput");
                    break;

                case KeyEvent.VK_JAPANESE_KATAKANA:
                    sbKeyText.append("JapaneseKatakana");
                    break;

                case KeyEvent.VK_JAPANESE_HIRAGANA:
                    sbKeyText.append("JapaneseHiragana");
                    break;

                case KeyEvent.VK_JAPANESE_ROMAN:
                    sbKeyText.append("JapaneseRoman");
                    break;

                case KeyEvent.VK_KANA_LOCK:
                    sbKeyText.append("KanaLock");
                    break;

                case KeyEvent.VK_INPUT_METHOD_ON_OFF:
                    sbKeyText.append("InputMethodOnOff");
                    break;

                // Unknown key codes add nothing; the caller receives only the prefix built so far.
                default:

                    //Done and done.
                    break;
            }
        }

        return sbKeyText.toString();
    }
}
