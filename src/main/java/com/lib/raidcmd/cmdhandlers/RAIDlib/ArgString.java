/*
 * Static accessors returning the fixed slot names slotA and slotB.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

public class ArgString {

    public static String slotA() {
        return "slotA";
    }

    public static String slotB() {
        return "slotB";
    }
}
