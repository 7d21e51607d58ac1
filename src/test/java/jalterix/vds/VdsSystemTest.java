package jalterix.vds;

import static jalterix.data.VdsRecords.*;
import static org.junit.Assert.*;

import jalterix.Device;
import jalterix.data.VdsDrive;
import jalterix.data.VdsLun;

import org.junit.Test;

import testutil.StandIn;

public class VdsSystemTest {

    /**
     * DRIVE owns extents on LUN_A and LUN_B; OTHER is a second drive id and is never a LUN.
     */
    static final byte[] DRIVE = id(0x10), LUN_A = id(0x20), LUN_B = id(0x30), OTHER = id(0x40);

    static String data() throws Exception {
        return StandIn.shippedData()
                + "ctlr.1.object.93.1=" + hex(drive(DRIVE, 4L << 30, 0, 1, 1, 0, 1, "Disk 1", "ID1")) + "\n"
                + "ctlr.1.object.95.1=" + hex(extent(DRIVE, LUN_A, 1L << 30, 1)) + "\n"
                + "ctlr.1.object.95.2=" + hex(extent(OTHER, LUN_A, 1L << 30, 1)) + "\n"
                + "ctlr.1.object.95.3=" + hex(extent(DRIVE, null, 2L << 30, 0)) + "\n"
                + "ctlr.1.object.95.4=" + hex(extent(DRIVE, LUN_B, 1L << 30, 1)) + "\n"
                + "ctlr.1.object.95.5=" + hex(extent(OTHER, null, 0, 0)) + "\n"
                + "ctlr.1.object.94.1=" + hex(lun(LUN_A, 1L << 30, 0, 10, 1, 1, 1, "Vol A", "LUN0", "")) + "\n";
    }

    static Device open(StandIn s) throws Exception {
        return new Device("127.0.0.1", s.port, 0x8A1F20, 0, (byte) 0, false, false, false);
    }

    @Test
    public void driveExtentsFromTheController() throws Exception {
        try (StandIn s = new StandIn(data())) {
            Device dev = open(s);
            VdsSystem vds = new VdsSystem(dev);
            VdsDrive d = new VdsDrive(dev.getRecords(93).get(0), vds, 0);
            d.setExtents();
            d.setExtents(); // a second fill replaces the extents
            // Three, not six: had the second fill appended, each of DRIVE's extents would be
            // counted twice.
            assertEquals(3, d.extents.size());
            assertTrue(d.hasLun());
            // The free extent is 95.3, which has no LUN and a size of 2 GiB.
            assertTrue(d.hasFreeExtent());
            byte[][] ids = d.getLunIds();
            assertEquals(2, ids.length);
            // The ids follow extent order, so LUN_A comes from 95.1 and LUN_B from 95.4; the free
            // extent 95.3 adds no id.
            assertArrayEquals(LUN_A, ids[0]);
            assertArrayEquals(LUN_B, ids[1]);
            assertTrue(d.isLunMember(LUN_B));
            assertFalse(d.isLunMember(OTHER));
            // LUN_B's extent is the drive's third, so its index is 2.
            assertEquals(2, d.getExtentOfLun(LUN_B).index);
            assertSame(d, d.getExtentOfLun(LUN_A).drive);

            // a zero-size unused extent is not free
            VdsDrive other = new VdsDrive(drive(OTHER, 0, 0, 1, 1, 0, 2, "Disk 2", ""), vds, 1);
            other.setExtents();
            // Although the drive record is built locally, its extents still come from the
            // controller: 95.2 on LUN_A, and 95.5 with size 0 and no LUN.
            assertEquals(2, other.extents.size());
            assertFalse(other.hasFreeExtent());
            dev.close();
        }
    }

    @Test
    public void lunMaskChangedAndKeptWhenRefused() throws Exception {
        try (StandIn s = new StandIn(data())) {
            Device dev = open(s);
            VdsSystem vds = new VdsSystem(dev);
            VdsLun lun = new VdsLun(dev.getRecords(94).get(0), vds, 0);
            lun.setUnMaskString("2100001B32A0B1C2");
            lun.setUnMaskString("2100001B32A0B1C2;2100001B32A0B1C3");
            assertEquals("2100001B32A0B1C2;2100001B32A0B1C3", lun.getUnmaskString());
            assertTrue(s.printed("unmasking list set to \"2100001B32A0B1C2;2100001B32A0B1C3\""));
            byte[] kept = dev.getRecords(94).get(0);
            VdsLun again = new VdsLun(kept, vds, 0);
            assertEquals("2100001B32A0B1C2;2100001B32A0B1C3", again.getUnmaskString());
            // 33 is the two-name list, 16 + 1 + 16; had the first 16-byte list been left in place,
            // the record would be 16 bytes longer.
            assertEquals(56 + 5 + 4 + 33, kept.length); // the old list was replaced, not left behind

            // The controller's data has no type-94 record for LUN_B, so opcode 41 answers EI 1.
            VdsLun gone = new VdsLun(lun(LUN_B, 0, 0, 10, 1, 1, 1, "Vol B", "LUN1", "*"), vds, 1);
            try {
                gone.setUnMaskString("");
                fail();
            } catch (VdsException e) {
                assertEquals(1, e.status);
            }
            // The refused change leaves the local list as it was.
            assertEquals("*", gone.getUnmaskString());
            dev.close();
        }
    }
}
