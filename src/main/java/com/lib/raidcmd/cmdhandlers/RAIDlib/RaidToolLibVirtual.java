package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.dataServiceCode;

import java.util.ArrayList;

/**
 * Volume pairs (type 32) of a controller or of a source volume. A local pair carries the
 * LocalSMP attribute; a remote pair does not.
 */
public class RaidToolLibVirtual {

    public static ArrayList<SMP> getLocalSMP(Device device) {
        return pairs(device, null, true);
    }

    public static ArrayList<SMP> getLocalSMPBySrcBAT(BAT srcBAT) {
        return pairs(srcBAT.device, srcBAT, true);
    }

    public static ArrayList<SMP> getRemoteSMP(Device device) {
        return pairs(device, null, false);
    }

    public static ArrayList<SMP> getRemoteSMPBySrcBAT(BAT srcBAT) {
        return pairs(srcBAT.device, srcBAT, false);
    }

    /** The device's pairs that are local (or remote) and, given a source, copy from it; a pair whose attribute cannot be read is left out. */
    private static ArrayList<SMP> pairs(Device device, BAT src, boolean local) {
        ArrayList<SMP> rc = new ArrayList<SMP>();
        // Type-32 objects are re-read on each call, and matching pairs keep that order.
        for (Object o : device.dataManager.getEIObjects(32)) {
            SMP smp = (SMP) o;
            try {
                // A non-empty first common SMP attribute marks a pair as local; empty counts as
                // remote. A pair whose attribute read throws is in neither list.
                if ((device.getDataServiceAttribute(smp, dataServiceCode.SMPObjCommonAttribute[0]).length() > 0) != local) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }
            SMS sms = smp.getSrcSMS();
            // Sources match by BAT UID, not object identity. A pair with no source SMS or source
            // BAT is kept only when no source is asked for.
            if (src == null || (sms != null && sms.getSrcBAT() != null && sms.getSrcBAT().getBATUid() == src.getBATUid())) {
                rc.add(smp);
            }
        }
        return rc;
    }
}
