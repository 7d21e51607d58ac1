/*
 * Checks how SAS pool objects, and the BAS, BAT, virtual volume, SMS and SMP objects tied to them,
 * are built from controller data and how their methods behave. Each test starts a StandIn on DATA,
 * sometimes with extra key=value lines appended, opens a Device on its port through PoolData.open,
 * and looks pools up by uid with PoolData.sas. Setters are checked in two ways: by the text the
 * StandIn printed, and by reading again after d.initAllSASAndBASAndBAT, after which the test
 * fetches the pool anew. canDoOp returns its verdict as a status, while refused actions are caught
 * as EIException through refused.
 */
package jalterix.dataService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import jalterix.Device;
import jalterix.EIException;
import jalterix.dataService.dataServiceCode.TierMEListEntry;
import jalterix.dataService.dataServiceCode.TierValueEntry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import testutil.StandIn;

/** A pool and its objects through a controller opened on the stand-in. */
public class PoolTest {

    /**
     * With maxVolumeInAPool=2, A1's two virtual volumes put it at the limit, so canDoOp refuses
     * OP_CREATE_VV on it; supportTiering enables the tier tests further down.
     */
    static final String DATA = PoolData.controller("supportMultipleAttributes=true\nsupportTiering=true\nmaxVolumeInAPool=2");

    @Test
    public void figuresStatesAndLists() throws Exception {
        // a second partition of LD 3C2A01 in A2
        try (StandIn s = new StandIn(DATA + "ctlr.1.object.21.4=" + PoolData.rec(49, 0, 8, 0x34, 8, 8, 0xA2, 16, 4, 0x3C2A01, 20, 2, 2) + "\n")) {
            // With the appended record in place, A2's LD-LV list holds one entry, and A1 still
            // reports that it holds no partition 1 of LD 3C2A01.
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1), b = PoolData.sas(d, 0xA2);
            assertEquals("00000000000000A1", a.getSASIdString());
            assertEquals(2048, a.getPoolSize());
            assertEquals(4096, a.getMaxSize());
            // minimums not yet used (100 + 200) and the 512 MB allocated are not available
            assertEquals(1236, a.getPoolAvailableSize());
            // 39 fits the share of space that is not available: (2048 - 1236) * 100 / 2048 = 39.6,
            // with the fraction dropped.
            assertEquals(39, a.getPoolUsedPercentage());
            // The used size is the negative of the data service figure; 212 matches 2048 - 1236 -
            // 600, the unavailable space less the 600 of created volumes.
            assertEquals(-212, a.getPoolUsedSize());
            assertEquals(212, a.getDataServiceUsedSize());
            assertEquals(600, a.getPoolAllCreatedVVSize());
            assertEquals("On line", a.getStatusString());
            assertEquals("Mount succeeded, ", a.getMountStateString());
            // A1 is partway through a create at 40 percent; A2 has no operation, so its op string
            // is empty.
            assertEquals("Creating, ", a.getOpString());
            assertEquals(40, a.getCompletePercentage());
            assertEquals("Off-line, Inconsistencies in repository", b.getStatusString());
            assertEquals("Mount failed, ", b.getMountStateString());
            assertEquals("", b.getOpString());
            // Of these two pools, isPool holds only for A1, which is on line and mounted.
            assertTrue(a.isPool());
            assertFalse(b.isPool());

            assertEquals(2, a.getBelongMediaExtent().size());
            assertEquals(1, a.getBelongBAS().size());
            assertEquals(1, a.getBelongBASforVirtualVol().size());
            assertEquals(2, a.getBelongBAT().size());
            assertEquals(2, a.getBelongVirtualVol().size());
            assertEquals(1, a.getBelongSMS().size());
            assertEquals(1, a.getBelongSMP().size());
            assertEquals(2, a.getBelongLdLvs().size());
            assertEquals(1, a.getBelongLds().size());
            assertEquals(1, b.getBelongLdLvs().size());
            // The member string puts a single "LD" prefix before both of A1's LD uids, written in
            // hex and separated by a comma.
            assertEquals("LD 3C2A01,4D0001", a.getLDMemberString());
            // Partition 0 of A1 maps to the volume whose BAT uid is C1, the same BAT that the SMP
            // to SMS chain reaches below.
            assertEquals(0xC1, a.getVVByPartitionNumber(0).getBATUid());
            assertEquals(1, a.getCurrentMaxPartitionAttribute());
            assertTrue(a.isLDLVShutdown());
            assertFalse(a.isLDLVFail());
            assertTrue(a.isPoolInMigration());
            assertTrue(a.containsPartition(0x4D0001, 1));
            assertFalse(a.containsPartition(0x3C2A01, 1));
            // The objects link back to their owners: the first BAT returns the very same SAS
            // instance, and that BAT's BAS carries a minimum volume size of 300.
            assertSame(a, ((BAT) a.getBelongBAT().get(0)).getOwnSAS());
            assertEquals(300, ((BAT) a.getBelongBAT().get(0)).getOwnBAS().getMinVirtualVolSize());
            assertEquals(0xC1, ((SMP) a.getBelongSMP().get(0)).getSrcSMS().getSrcBAT().getBATUid());
        }
    }

    @Test
    public void minReserveSizeOfAVolumeWithNoSet() throws Exception {
        // volume C3 of set B9, which the controller does not hold
        try (StandIn s = new StandIn(DATA + "ctlr.1.object.35.3=" + PoolData.rec(52, 0, 8, 0xC3, 8, 8, 0xA1, 16, 8, 0xB9, 32, 8, 50)
                + "\nctlr.1.attr.18.C3.VirtualVolumeBAT=1\n")) {
            // getMinReserveSize still yields 600 for A1 although volume C3 names a set, B9, that
            // the controller does not hold, so the lookup does not stop at the missing set.
            Device d = PoolData.open(s, 0x5A0001, 0);
            assertEquals(600, PoolData.sas(d, 0xA1).getMinReserveSize());
        }
    }

    @Test
    public void canDoOpAndItsRefusals() throws Exception {
        try (StandIn s = new StandIn(DATA)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1), b = PoolData.sas(d, 0xA2);
            // canDoOp returns a status code rather than throwing; A1 still holds volumes, so
            // OP_DELETE is refused.
            assertEquals(SAS.STATUS_HAS_VOLUMES, a.canDoOp(SAS.OP_DELETE));
            assertEquals(SAS.STATUS_REACH_MAXIMUM_VOLUME_IN_A_POOL, a.canDoOp(SAS.OP_CREATE_VV));
            assertEquals(SAS.STATUS_OK, a.canDoOp(SAS.OP_DELETE_SAS_ME));
            // On A1, removing an ME is allowed, but adding one is refused with
            // STATUS_DELETING_SASME.
            assertEquals(SAS.STATUS_DELETING_SASME, a.canDoOp(SAS.OP_ADD_SAS_ME));
            assertEquals(SAS.STATUS_OK, b.canDoOp(SAS.OP_DELETE));
            assertEquals(SAS.STATUS_OK, b.canDoOp(SAS.OP_CREATE_VV));
            // A2 has a single ME, so deleting that ME is refused, even though A2 itself may be
            // deleted and may take new volumes.
            assertEquals(SAS.STATUS_HAS_ONLY_ONE_ME, b.canDoOp(SAS.OP_DELETE_SAS_ME));
            assertEquals(SAS.STATUS_OK, b.canDoOp(SAS.OP_ADD_SAS_ME));
        }
    }

    @Test
    public void nameCommentAndPriorityReadBackFromTheController() throws Exception {
        try (StandIn s = new StandIn(DATA)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1);
            assertEquals("Pool-1", a.getName());
            assertEquals("first", a.getComment());
            // Setters on the online A1 reach the controller at once; the printed line names the
            // object as 1/A1 and puts the new value in quotes.
            a.setName("Gold pool");
            a.setComment("tier 0;1");
            a.setMigrationPriority(3);
            PoolData.sas(d, 0xA2).setName("never sent"); // offline: nothing is sent
            assertTrue(s.printed("attribute SASName of object 1/A1 set to \"Gold pool\""));

            // Reading again rebuilds the pools, so a is fetched afresh and the asserts see what
            // the controller now holds, not what the setters left in the old object.
            d.initAllSASAndBASAndBAT();
            a = PoolData.sas(d, 0xA1);
            assertEquals("Gold pool", a.getName());
            assertEquals("tier 0;1", a.getComment());
            assertEquals(3, a.getMigrationPriority());
            assertFalse(s.printed("never sent"));
        }
    }

    @Test
    public void onlineRecoverClearSuspectDataAndDelete() throws Exception {
        try (StandIn s = new StandIn(DATA)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1), b = PoolData.sas(d, 0xA2);
            // bringOnline keeps the inconsistency flag. recover turns it into a recovered state
            // that marks the mount as suspect, and clearSuspectData then clears both.
            b.bringOnline();
            assertEquals("On line, Inconsistencies in repository", b.getStatusString());
            b.recover();
            assertEquals("On line, Inconsistencies were recovered", b.getStatusString());
            assertEquals("Mount succeeded but data may be suspect, ", b.getMountStateString());
            b.clearSuspectData();
            assertEquals("On line", b.getStatusString());
            assertEquals("Mount succeeded, ", b.getMountStateString());
            // Both refusals carry status 3: A2 has no suspect data left to clear, and A1 is
            // already on line.
            refused(() -> b.clearSuspectData(), 3);
            refused(() -> a.bringOnline(), 3);

            refused(() -> a.delMe(), 4); // it still holds sets and volumes
            // A refused delete leaves the deleting flag unset.
            assertFalse(a.deleting);
            // A delete that succeeds marks the object, prints the deletion and drops A2 from the
            // device at once. The type 21 list keeps its 2 entries, and after the re-read the type
            // 20 list holds a single entry.
            b.delMe();
            assertTrue(b.deleting);
            assertTrue(s.printed("SAS A2 deleted"));
            assertNull(PoolData.sas(d, 0xA2));
            assertEquals(2, d.dataManager.getEIObjects(21).size());
            d.initAllSASAndBASAndBAT();
            assertEquals(1, d.dataManager.getEIObjects(20).size());
            assertEquals(2, d.dataManager.getEIObjects(21).size());
        }
    }

    /**
     * Unlike Runnable, this lets a lambda throw checked exceptions, so refused can wrap any SAS
     * call.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws an EIException with the given status. A normal return fails
     * the test, and any other exception propagates out of the test.
     */
    static void refused(Call call, int status) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (EIException e) {
            assertEquals(status, e.status);
        }
    }

    @Test
    public void spaceThresholds() throws Exception {
        // Each threshold word packs its value, 80, in the low bits, with flags at bits 24 and 25
        // and the policy from bit 28 up. v1 differs from v0 only in bit 25, which
        // getTypeMofifier(1) reads as 1, and policy 2 reads as Warning Event Only.
        int v0 = 80 | 1 << 24 | 2 << 28, v1 = v0 | 1 << 25;
        // The layout matches SpaceThresholdDesTest: block size index 11 and a count of 2, followed
        // by the two threshold words.
        String bytes = PoolData.rec(20, 4, 1, 4, 5, 1, 11, 8, 2, 2, 10, 2, 12, 12, 4, v0, 16, 4, v1);
        try (StandIn s = new StandIn(DATA + "ctlr.1.attr.1.A1.SASSpaceUtilThresholds=" + bytes + "\n")) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SpaceThresholdDes t = PoolData.sas(d, 0xA1).getThreshold();
            assertEquals(2, t.getThresholdCount());
            assertEquals(80, t.getUsedSpacePercentage(1));
            assertEquals("Warning Event Only", t.getPolicyString(0));
            assertEquals(1, t.getTypeMofifier(1));
            // A2 has no threshold attribute, so its count is 0.
            assertEquals(0, PoolData.sas(d, 0xA2).getThresholdCount());
        }
    }

    @Test
    public void tierGroupsAreWrittenInChunksOf50AndUpdatedUnderTheirIds() throws Exception {
        try (StandIn s = new StandIn(DATA)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1);
            long[] t0 = new long[60];
            // Builds 60 distinct uids for tier 0, more than one group of 50 can carry.
            for (int i = 0; i < 60; i++) {
                t0[i] = 0x31 + 0x100 * i;
            }
            ArrayList<TierMEListEntry> groups = new ArrayList<TierMEListEntry>(Arrays.asList(
                    new TierMEListEntry(0, t0), new TierMEListEntry(1, new long[] { 0x32 })));
            // Tier 0 is split into groups of 50 and 10; together with the tier 1 group that makes
            // three, and getTierGroupCount reports 2 groups for tier 0 and 1 for tier 1 across
            // four tiers.
            assertTrue(a.setTierMediaExtentGroup(groups));
            a.updateTierMediaExtentGroup();
            assertEquals(3, a.getTierMediaExtentGroup().size());
            assertArrayEquals(new int[] { 2, 1, 0, 0 }, a.getTierGroupCount());
            assertEquals(1024, a.getTierSize(0));
            assertEquals(800, a.getAvailSizeByTier(1));

            // Widening the tier 1 group and writing again with the second argument false updates
            // the existing group: there are still three groups, and the third now holds two uids.
            groups.set(1, new TierMEListEntry(1, new long[] { 0x32, 0x33 }));
            assertTrue(a.setTierMediaExtentGroup(groups, false));
            a.updateTierMediaExtentGroup();
            assertEquals(3, a.getTierMediaExtentGroup().size());
            assertEquals(2, a.getTierMediaExtentGroup().get(2).getUidList().size());
        }
    }

    @Test
    public void tierPriorityReserveRatioScheduleAndPause() throws Exception {
        try (StandIn s = new StandIn(DATA)) {
            Device d = PoolData.open(s, 0x5A0001, 0);
            SAS a = PoolData.sas(d, 0xA1);
            // Priorities print as T<tier>:<value>; the controller starts at 1 for tier 0 and 2 for
            // tier 1.
            assertEquals("[T0:1, T1:2]", a.getTierPriority().toString());
            assertTrue(a.setTierPriority(new ArrayList<TierValueEntry>(Arrays.asList(new TierValueEntry(0, 3), new TierValueEntry(1, 1)))));
            a.updateTierPriority();
            assertEquals("[T0:3, T1:1]", a.getTierPriority().toString());
            // A ratio of 50 for tier 0 reads back as 0.5.
            assertTrue(a.setReserveRatio(new ArrayList<TierValueEntry>(Arrays.asList(new TierValueEntry(0, 50)))));
            a.updateReserveRatio();
            assertEquals("T0:0.5", a.getReserveRatio().get(0).toTierRatioString());
            assertTrue(a.clearReserveRatio());
            // the schedule is written under the generation number last read: the clear made it stale
            assertFalse(a.setMigrationSchedule(false, 1234, 60, 7));
            a.updateReserveRatio();
            assertEquals(0, a.getReserveRatio().size());
            // Once the update has re-read the current generation number, the same schedule is
            // accepted, and its calendar, duration and period times read back unchanged.
            assertTrue(a.setMigrationSchedule(false, 1234, 60, 7));
            assertEquals(1234, a.getMigrationScheduleCalendarTime());
            assertEquals(60, a.getMigrationScheduleDurationTime());
            assertEquals(7, a.getMigrationSchedulePeriodTime());

            // A1 has a tiered migration running and not paused before the test pauses it and then
            // resumes it.
            assertTrue(a.isDataTieredMigrationInProgress());
            assertFalse(a.isTieredMigrationPaused());
            // The pause is reported per volume, and the printed line names volume C2.
            assertTrue(a.setMigrationPause(true));
            assertTrue(a.isTieredMigrationPaused());
            assertTrue(s.printed("tiered migration of volume C2 paused"));
            assertTrue(a.setMigrationPause(false));
            assertFalse(a.isTieredMigrationPaused());
        }
    }
}
