/*
 * Checks IftLicense's feature and count checks against controller data served by StandIn, read
 * into Device, BAT and SAS objects through PoolData. With foundDefacto(true) every check passes,
 * and after foundDefacto(false) the checks judge the data. In the first test the shipped data is
 * refused. In the second, licensed data is held to its count limits. The tests share two pieces of
 * static state: RaidToolLib's device pool and IftLicense's check switch. So the pool is emptied
 * before each test and the switch is put back afterwards.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jalterix.Device;
import jalterix.dataService.BAT;
import jalterix.dataService.PoolData;
import jalterix.dataService.SAS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testutil.StandIn;

public class IftLicenseTest {

    /** Sessions other tests left selected would count as controllers under the pools. */
    @Before
    public void noSessions() {
        RaidToolLib.getDevicePool().clear();
    }

    /**
     * Runs even when an assertion fails midway, so foundDefacto(false) set by a test never carries
     * over into the next test in the same JVM.
     */
    @After
    public void checksOff() {
        IftLicense.foundDefacto(true);
    }

    @Test
    public void theShippedDataIsAllowedWithTheChecksOffAndRefusedWithThemOn() throws Exception {
        // pool("1") adds pool A1, its extents and the virtual volumes C1 and C2 under controller
        // key 1, so the lookups below find them in the shipped data.
        try (StandIn s = new StandIn(StandIn.shippedData() + "\n" + PoolData.pool("1"))) {
            // Opens controller uid 8A1F20 as device ID 0 and loads its logical drives, logical
            // volumes and pool objects, which vv and getOwnSAS read from.
            Device d = PoolData.open(s, 0x8A1F20, 0);
            BAT c1 = PoolData.vv(d, 0xC1), c2 = PoolData.vv(d, 0xC2);
            SAS pool = c1.getOwnSAS();
            // The loop runs twice in a fixed order. The first pass expects 0 and true from every
            // check. The foundDefacto(false) at its end switches the checks on, so the second pass
            // expects 32 and false from the same calls.
            for (int expected : new int[] { 0, 32 }) {
                assertEquals(expected, IftLicense.canDoSnapshot(c1));
                assertEquals(expected, IftLicense.canAddMediaExtent(RaidToolLib.getDeviceUnderPool(pool)));
                assertEquals(expected, IftLicense.localVolumeCopy(c1));
                assertEquals(expected, IftLicense.localVolumeMirror(c1));
                assertEquals(expected, IftLicense.remoteVolumeCopy(c1, c2));
                assertEquals(expected, IftLicense.remoteVolumeMirrorSync(c1, c2));
                assertEquals(expected, IftLicense.remoteVolumeMirrorAsync(c1, c2));
                // The boolean checks are compared with expected == 0, so they must be true on the
                // first pass and false on the second.
                assertEquals(expected == 0, IftLicense.isSupportThinProvision(pool));
                assertEquals(expected == 0, IftLicense.isSnapshotSchedulingSupport(d));
                IftLicense.foundDefacto(false);
            }
        }
    }

    /**
     * The licence is newline-separated name=value lines with no trailing newline. Every per-volume
     * count limit is 1, every per-pool limit is 5, and maxScaleOutCount is 1. PoolData.controller
     * prefixes each non-empty line with ctlr.1.value., and the second controller's copy is
     * prefixed with ctlr.2.value..
     */
    static final String LICENCE = "isSnapshotSchedulingSupported=true\nisThinProvisionSupport=true\nisSnapshotSupport=true\ngetSnapshotExpireDay=30\n"
            + "maxSnapshotCountPerPool=5\nmaxSnapshotCountPerVolume=1\nisInSystemVirtualVolumeSupport=true\n"
            + "isMultiSystemVirtualVolumeSupport=true\ngetVirtualVolumeExpireDay=30\nmaxScaleOutCount=1\n"
            + "isVolCopySupport=true\nmaxVolCopyCountPerPool=5\nmaxVolCopyCountPerVolume=1\ngetVolCopyMirrorExpireDay=30\n"
            + "isRemoteSyncSupport=true\nisRemoteAsyncSupport=true\nmaxRemoteSyncPairCountPerPool=5\n"
            + "maxRemoteSyncPairCountPerVolume=1\nmaxRemoteAsyncPairCountPerPool=5\nmaxRemoteAsyncPairCountPerVolume=1\n"
            + "getRemoteReplicationExpireDay=30";

    /**
     * C2 has nothing yet and gets 0 from each count check. C1 already holds one snapshot, one
     * local copy and one async pair, which meets each per-volume limit of 1, and gets 34 from
     * those checks.
     */
    @Test
    public void licensedDataMeetsTheCountLimits() throws Exception {
        // C1 has one snapshot, the local copy pair E1 and the remote async mirror E2; C2 none.
        // Pool A1 also has an extent on LD 5E0001 of a second controller.
        String data = PoolData.controller(LICENCE)
                + "ctlr.1.object.32.2=" + PoolData.rec(25, 0, 8, 0xE2, 8, 8, 0xA1, 16, 8, 0xD1, 24, 1, 6) + "\n"
                + "ctlr.1.object.21.4=" + PoolData.rec(49, 0, 8, 0x34, 8, 8, 0xA1, 16, 4, 0x5E0001, 32, 8, 512) + "\n"
                + "controllers=1,2\nctlr.2.uid=5A0002\nctlr.2.deviceID=1\nctlr.2.model=ESVA T\n"
                + LICENCE.replaceAll("(?m)^", "ctlr.2.value.") + "\n"
                + "ctlr.2.object.12.1=" + PoolData.rec(5, 0, 4, 0x5E0001) + "\n";
        // The data adds three things to PoolData.controller. The first is record 32.2, 25 bytes
        // with E2 at offset 0, A1 at 8, D1 at 16 and the byte 6 at 24, in the layout of pool()'s
        // 32.1. The second is extent 21.4 of pool A1 on LD 5E0001. The third is a second
        // controller, key 2 and uid 5A0002, which owns LD 5E0001.
        try (StandIn s = new StandIn(data)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            BAT c1 = PoolData.vv(d, 0xC1), c2 = PoolData.vv(d, 0xC2);
            // Switched on here for the rest of the test; checksOff switches it off again
            // afterwards.
            IftLicense.foundDefacto(false);
            assertEquals(0, IftLicense.canDoSnapshot(c2));
            assertEquals(34, IftLicense.canDoSnapshot(c1));
            assertEquals(0, IftLicense.localVolumeCopy(c2));
            assertEquals(34, IftLicense.localVolumeCopy(c1));
            assertEquals(0, IftLicense.remoteVolumeCopy(c1, c2)); // E1 is local, E2 no copy
            assertEquals(0, IftLicense.remoteVolumeMirrorAsync(c2, c1));
            assertEquals(34, IftLicense.remoteVolumeMirrorAsync(c1, c2));
            assertEquals(0, IftLicense.remoteVolumeMirrorSync(c1, c2));
            assertTrue(IftLicense.isSupportThinProvision(c1.getOwnSAS()));
            // While only d is known, LD 5E0001 has no owner among the devices, and adding a media
            // extent gets 0.
            assertEquals(0, IftLicense.canAddMediaExtent(RaidToolLib.getDeviceUnderPool(c1.getOwnSAS())));

            Device d2 = PoolData.open(s, 0x5A0002, 1);
            // addDeviceToPool changes the shared static pool, so the finally block removes d2 even
            // if an assertion fails. Otherwise later tests would count it under their pools.
            RaidToolLib.addDeviceToPool(d2);
            try {
                assertEquals(2, RaidToolLib.getDeviceUnderPool(c1.getOwnSAS()).size());
                // With d2 added, two devices are found under A1 against maxScaleOutCount=1, and
                // the check returns 34.
                assertEquals(34, IftLicense.canAddMediaExtent(RaidToolLib.getDeviceUnderPool(c1.getOwnSAS())));
            } finally {
                RaidToolLib.removeDeviceInPool(d2);
            }
        }
    }
}
