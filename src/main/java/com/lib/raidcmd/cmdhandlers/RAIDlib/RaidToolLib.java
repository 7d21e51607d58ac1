package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared helpers of the command handlers: result output, the session pool and the passwords by
 * controller UID.
 */
public class RaidToolLib {

    // ---- result helpers ----

    /** Sets the result, prints it and returns its code. */
    static int result(RaidCmd raidcmd, int code, String msg) {
        // Every helper prints one line. invalidParamter with "unknown command 'x'" prints "Result
        // 5, invalid parameter: unknown command 'x'".
        raidcmd.stdOP.setValues("", 1, code, msg, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return code;
    }

    public static int Successful(RaidCmd raidcmd) {
        return result(raidcmd, 0, "");
    }

    public static int Successful(RaidCmd raidcmd, String msg) {
        return result(raidcmd, 0, msg);
    }

    public static int Fail(RaidCmd raidcmd) {
        return result(raidcmd, 1, "");
    }

    public static int Fail(RaidCmd raidcmd, String msg) {
        return result(raidcmd, 1, msg);
    }

    public static int IncompleteCmd(RaidCmd raidcmd) {
        return result(raidcmd, 3, "");
    }

    public static int invalidParamter(RaidCmd raidcmd, String msg) {
        return result(raidcmd, 5, msg);
    }

    public static int notExist(RaidCmd raidcmd, String msg) {
        return result(raidcmd, 8, msg);
    }

    public static int DeviceNotConnected(RaidCmd raidcmd) {
        return result(raidcmd, 9, "");
    }

    public static int notSupportFW(RaidCmd raidcmd, String msg) {
        return result(raidcmd, 22, msg);
    }

    // ---- session pool ----

    /** The selected controllers, in the order they were selected; users number them from 0. */
    static ArrayList<Device> devicePool = new ArrayList<Device>();

    /**
     * The pool is static and shared by every shell. Nothing stops a device being added twice,
     * which gives it two indexes.
     */
    public static void addDeviceToPool(Device device) {
        devicePool.add(device);
    }

    public static void removeDeviceInPool(Device device) {
        // Only the first equal entry is removed, and later sessions shift down: removing index 0
        // makes index 1 the new index 0.
        devicePool.remove(device);
    }

    public static ArrayList<Device> getDevicePool() {
        return devicePool;
    }

    public static int getDeviceCount() {
        return devicePool.size();
    }

    /** The session at a 0-based index, or null. */
    public static Device getDeviceByIdx(int idx) {
        if (idx < 0 || idx >= devicePool.size()) {
            return null;
        }
        return devicePool.get(idx);
    }

    public static Device getDeviceByUID(long uid) {
        // The first match in selection order wins.
        for (Device d : devicePool) {
            if (d.getUID() == uid) {
                return d;
            }
        }
        return null;
    }

    /** The session at a 0-based index; no session here is a JBOD member, so its JBOD index is -1. */
    public static DeviceSession getDeviceByIdxIncludeJBOD(int idx) {
        Device d = getDeviceByIdx(idx);
        return d == null ? null : new DeviceSession(d, -1);
    }

    // ---- passwords ----

    static HashMap<Long, String> passwords = new HashMap<Long, String>();

    /**
     * One password per controller UID; a second add replaces the first. getPwd gives null for a
     * UID never added.
     */
    public static void addPwd(long uid, String password) {
        passwords.put(uid, password);
    }

    public static String getPwd(long uid) {
        return passwords.get(uid);
    }

    public static void rmPwd(long uid) {
        passwords.remove(uid);
    }

    // ---- pools ----

    /**
     * The controllers a pool spans: its own, then each selected controller that holds the logical
     * drive of one of the pool's media extents. Empty for no pool.
     */
    public static ArrayList<Device> getDeviceUnderPool(SAS pool) {
        // A new list is built on each call.
        ArrayList<Device> devices = new ArrayList<Device>();
        if (pool == null) {
            return devices;
        }
        // The pool's own controller is always first.
        devices.add(pool.device);
        for (Device d : getDevicePool()) {
            for (Object me : pool.getBelongMediaExtent()) {
                // The UID check and contains() keep each controller at most once, even when
                // several extents' logical drives are on it. Each extent entry is cast to
                // SASMediaExtent.
                if (d.getUID() != pool.device.getUID() && !devices.contains(d)
                        && d.getLDObject(((SASMediaExtent) me).getLdLvId()) != null) {
                    devices.add(d);
                }
            }
        }
        return devices;
    }
}
