/*
 * Gates snapshot, media extent, thin provisioning and local or remote volume copy and mirror
 * operations on the capabilities and limits each Device reports. One static flag, set through
 * foundDefacto, makes every check pass (0 or true) while it is true, and it starts true. When the
 * flag is false, the int checks return 0 when the operation is allowed, 32 when a device lacks the
 * needed feature, 33 when a device's expire-day value is negative, and 34 when an existing count
 * reaches a device limit. The devices are taken from RaidToolLib.getDeviceUnderPool for the
 * volume's pool, and the remote checks add the destination pool's devices.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SMP;

import java.util.ArrayList;

public class IftLicense {

    /**
     * This starts true, so no device is queried until foundDefacto(false) is called; being static,
     * it affects all callers at once.
     */
    private static boolean disable = true;

    public static void foundDefacto(boolean b) {
        disable = b;
    }

    /**
     * While the checks are bypassed this answers true without touching the device; otherwise it
     * returns the device's own isESVA result.
     */
    public static boolean isESVA(Device device) {

        if (disable) {
            return true;
        }

        return device.isESVA();
    }

    /**
     * The pool total is the sum of the active counts of every object from getEIObjects(35) on the
     * volume's device. The per-volume count is the volume's own active count. Both are compared
     * with the smallest limits among the pool's devices; e.g. per-pool limits of 64 and 48 give
     * siPerPool 48, so a total of 48 returns 34.
     */
    public static int canDoSnapshot(BAT vv) {

        if (disable) {
            return 0;
        }

        ArrayList<Device> devices = RaidToolLib
                .getDeviceUnderPool(vv.getOwnSAS());
        // Each limit starts at MAX_VALUE so the first device sets it; with no devices the limits
        // stay there and the limit checks do not trigger.
        int siPerVV = Integer.MAX_VALUE, siPerPool = Integer.MAX_VALUE;
        int totalSICnt = 0, vvSICnt = 0;

        for (BAT bat : (ArrayList<BAT>) vv.device.dataManager.getEIObjects(35)) {
            totalSICnt += bat.getActivedBATCount();
        }
        vvSICnt = vv.getActivedBATCount();

        // Support and expiry are checked device by device in list order, so the first failing
        // device returns 32 or 33 before any limit is compared.
        for (Device d : devices) {
            if (!d.isSnapshotSchedulingSupported())
                return 32;

            if (!d.isSnapshotSupport())
                return 32;

            if (d.getSnapshotExpireDay() < 0)
                return 33;

            if (siPerPool > d.maxSnapshotCountPerPool())
                siPerPool = d.maxSnapshotCountPerPool();

            if (siPerVV > d.maxSnapshotCountPerVolume())
                siPerVV = d.maxSnapshotCountPerVolume();
        }

        // The comparison uses >=, so a count equal to the limit already returns 34.
        if (totalSICnt >= siPerPool) {
            return 34;
        }

        if (vvSICnt >= siPerVV) {
            return 34;
        }

        return 0;
    }

    /**
     * The list size is the extent count: with more than one device each must support multi-system
     * volumes, and with one device it must support in-system volumes. The size must not exceed the
     * smallest maxScaleOutCount; e.g. three devices with limits 4 and 2 give maxME 2, and 3 > 2
     * returns 34.
     */
    public static int canAddMediaExtent(ArrayList<Device> devices) {

        if (disable) {
            return 0;
        }

        // An empty list skips the loop and returns 0, since 0 never exceeds MAX_VALUE.
        int maxME = Integer.MAX_VALUE, cnt = devices.size();

        for (Device d : devices) {
            if (cnt > 1) {
                if (!d.isMultiSystemVirtualVolumeSupport()) {
                    return 32;
                }
            } else {
                if (!d.isInSystemVirtualVolumeSupport()) {
                    return 32;
                }
            }

            if (d.getVirtualVolumeExpireDay() < 0) {
                return 33;
            }

            if (maxME > d.maxScaleOutCount()) {
                maxME = d.maxScaleOutCount();
            }
        }

        if (cnt > maxME) {
            return 34;
        }

        return 0;
    }

    /**
     * Returns true only if every device under the pool supports thin provisioning; the loop stops
     * at the first device that does not, and an empty device list gives true.
     */
    public static boolean isSupportThinProvision(SAS pool) {
        if (disable) {
            return true;
        }

        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(pool);
        boolean isThinPro = true;

        for (Device d : devices) {
            if (!d.isThinProvisionSupport()) {
                isThinPro = false;
                break;
            }
        }

        return isThinPro;
    }

    /**
     * A copy pair counts if it is flagged as a volume copy or its pair attribute starts with
     * VolCopy, and its source volume's SAS uid equals srcVV's. Pairs are counted once over all
     * local pairs of the device, giving the pool count, and once over the pairs looked up by
     * source volume, giving the volume count.
     */
    public static int localVolumeCopy(BAT srcVV) {

        if (disable) {
            return 0;
        }

        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV
                .getOwnSAS());
        int poolSMPCount = 0, vvSMPCount = 0;

        for (SMP smp : RaidToolLibVirtual.getLocalSMP(srcVV.device)) {
            if ((smp.isVolumeCopy() || smp.getVirtualPairAttribute()
                    .startsWith("VolCopy"))
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                poolSMPCount++;
            }
        }

        for (SMP smp : RaidToolLibVirtual.getLocalSMPBySrcBAT(srcVV)) {
            if ((smp.isVolumeCopy() || smp.getVirtualPairAttribute()
                    .startsWith("VolCopy"))
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                vvSMPCount++;
            }
        }

        // For each device the order is support (32), then the pool limit and the volume limit
        // (34), then expiry (33), so a device at its limit returns 34 even when its expire-day
        // value is also negative.
        for (Device d : devices) {
            if (!d.isVolCopySupport()) {
                return 32;
            }

            if (poolSMPCount >= d.maxVolCopyCountPerPool()) {
                return 34;
            }

            if (vvSMPCount >= d.maxVolCopyCountPerVolume()) {
                return 34;
            }

            if (d.getVolCopyMirrorExpireDay() < 0) {
                return 33;
            }
        }

        return 0;
    }

    /**
     * Follows localVolumeCopy, but it counts only pairs flagged as volume mirrors and uses the
     * mirror limits; expiry is still read from getVolCopyMirrorExpireDay.
     */
    public static int localVolumeMirror(BAT srcVV) {

        if (disable) {
            return 0;
        }

        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV
                .getOwnSAS());
        int poolSMPCount = 0, vvSMPCount = 0;

        for (SMP smp : RaidToolLibVirtual.getLocalSMP(srcVV.device)) {
            if (smp.isVolumeMirror()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                poolSMPCount++;
            }
        }

        for (SMP smp : RaidToolLibVirtual.getLocalSMPBySrcBAT(srcVV)) {
            if (smp.isVolumeMirror()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                vvSMPCount++;
            }
        }

        for (Device d : devices) {
            if (!d.isVolMirrorSupport()) {
                return 32;
            }

            if (poolSMPCount >= d.maxVolMirrorCountPerPool()) {
                return 34;
            }

            if (vvSMPCount >= d.maxVolMirrorCountPerVolume()) {
                return 34;
            }

            if (d.getVolCopyMirrorExpireDay() < 0) {
                return 33;
            }
        }

        return 0;
    }

    public static int remoteVolumeCopy(BAT srcVV, BAT dstVV) {

        if (disable) {
            return 0;
        }

        // Devices from the source and destination pools share one list; a device under both pools
        // is checked twice with the same result.
        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV
                .getOwnSAS());
        devices
                .addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
        int poolSMPCount = 0, vvSMPCount = 0;

        for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
            if ((smp.isVolumeCopy() || smp.getVirtualPairAttribute()
                    .startsWith("VolCopy"))
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                poolSMPCount++;
            }
        }

        for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
            if ((smp.isVolumeCopy() || smp.getVirtualPairAttribute()
                    .startsWith("VolCopy"))
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                vvSMPCount++;
            }
        }

        for (Device d : devices) {
            // A device passes the support check when it has either sync or async remote support.
            if (!d.isRemoteSyncSupport() && !d.isRemoteAsyncSupport()) {
                return 32;
            }

            // Pair limits apply only to a device whose UID matches the source volume's device;
            // other devices are checked only for support and expiry.
            if (d.getUID() == srcVV.device.getUID()) {
                // 34 is returned only when the count reaches both the sync and the async limit, so
                // room in either mode lets the copy pass.
                if (poolSMPCount >= d.maxRemoteSyncPairCountPerPool()
                        && poolSMPCount >= d.maxRemoteAsyncPairCountPerPool()) {
                    return 34;
                }

                if (vvSMPCount >= d.maxRemoteSyncPairCountPerVolume()
                        && vvSMPCount >= d.maxRemoteAsyncPairCountPerVolume()) {
                    return 34;
                }
            }

            if (d.getRemoteReplicationExpireDay() < 0) {
                return 33;
            }
        }

        return 0;
    }

    /**
     * Counts remote mirror pairs that are not async and checks them against the sync limits; every
     * device in either pool must support remote sync.
     */
    public static int remoteVolumeMirrorSync(BAT srcVV, BAT dstVV) {

        if (disable) {
            return 0;
        }

        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV
                .getOwnSAS());
        devices
                .addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
        int poolSMPCount = 0, vvSMPCount = 0;

        for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
            if (smp.isVolumeMirror()
                    && !smp.isAsyncVolPair()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                poolSMPCount++;
            }
        }

        for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
            if (smp.isVolumeMirror()
                    && !smp.isAsyncVolPair()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                vvSMPCount++;
            }
        }

        for (Device d : devices) {
            if (!d.isRemoteSyncSupport()) {
                return 32;
            }

            if (d.getUID() == srcVV.device.getUID()) {
                if (poolSMPCount >= d.maxRemoteSyncPairCountPerPool()) {
                    return 34;
                }

                if (vvSMPCount >= d.maxRemoteSyncPairCountPerVolume()) {
                    return 34;
                }
            }

            if (d.getRemoteReplicationExpireDay() < 0) {
                return 33;
            }
        }

        return 0;
    }

    /**
     * Counts async remote pairs, with no mirror flag required, and checks them against the async
     * limits; every device in either pool must support remote async.
     */
    public static int remoteVolumeMirrorAsync(BAT srcVV, BAT dstVV) {

        if (disable) {
            return 0;
        }

        ArrayList<Device> devices = RaidToolLib.getDeviceUnderPool(srcVV
                .getOwnSAS());
        devices
                .addAll(RaidToolLib.getDeviceUnderPool(dstVV.getOwnSAS()));
        int poolSMPCount = 0, vvSMPCount = 0;

        for (SMP smp : RaidToolLibVirtual.getRemoteSMP(srcVV.device)) {
            if (smp.isAsyncVolPair()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                poolSMPCount++;
            }
        }

        for (SMP smp : RaidToolLibVirtual.getRemoteSMPBySrcBAT(srcVV)) {
            if (smp.isAsyncVolPair()
                    && srcVV.getSASUid() == smp.getSrcSMS().getSrcBAT()
                            .getSASUid()) {
                vvSMPCount++;
            }
        }

        for (Device d : devices) {
            if (!d.isRemoteAsyncSupport()) {
                return 32;
            }

            if (d.getUID() == srcVV.device.getUID()) {
                if (poolSMPCount >= d.maxRemoteAsyncPairCountPerPool()) {
                    return 34;
                }

                if (vvSMPCount >= d.maxRemoteAsyncPairCountPerVolume()) {
                    return 34;
                }
            }

            if (d.getRemoteReplicationExpireDay() < 0) {
                return 33;
            }
        }

        return 0;
    }

    /**
     * With the checks active this returns the device's own scheduling support; otherwise it
     * returns true.
     */
    public static boolean isSnapshotSchedulingSupport(Device device) {

        if (disable) {
            return true;
        }

        if(device.isSnapshotSchedulingSupported()) {
            return true;
        }
        return false;
    }
}
