package com.lib.raidcmd.cmdhandlers.misc;

/**
 * The result of a command: its code, the code's meaning and a message.
 */
public class StdOutput {

    int retCode = 0;
    String message = "";

    /**
     * Callers pass ("", 1, code, message, null, null); only the code and the message are kept.
     */
    public void setValues(String prefix, int kind, int code, String msg, Object obj1, Object obj2) {
        retCode = code;
        // A null message is stored as "", so getOutput() can test its length.
        message = msg == null ? "" : msg;
    }

    public String getOutput() {
        // Code 8 with message "LD 2" gives "Result 8, no such device or object: LD 2". An empty
        // message drops the colon part.
        return "Result " + retCode + ", " + getMeaning(retCode) + (message.length() > 0 ? ": " + message : "");
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Codes not listed, such as 2, 6 or 7, read "unknown result".
     */
    static String getMeaning(int code) {
        switch (code) {
            case 0: return "success";
            case 1: return "failed";
            case 3: return "incomplete command or missing choice";
            case 4: return "invalid number";
            case 5: return "invalid parameter";
            case 8: return "no such device or object";
            case 9: return "no device connected";
            case 10: return "wrong password";
            case 11: return "file not found";
            case 13: return "controller lock failed";
            case 17: return "cancelled";
            case 21: return "shutdown error";
            case 22: return "not supported by the firmware";
            default: return "unknown result";
        }
    }
}
