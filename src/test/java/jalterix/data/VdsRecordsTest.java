/*
 * Checks that the Vds record classes read back the fields of records built by VdsRecords. It also
 * checks how they turn status, health, type, flag and speed codes into strings, with Unknown for
 * codes that have no name. Each toTableVector list shows the row a class gives for a table.
 */
package jalterix.data;

import static jalterix.data.VdsRecords.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class VdsRecordsTest {

    @Test
    public void driveFieldsStatusHealthFlagsAndRow() {
        // The size 1610612736 bytes is 1.5 × 2^30, shown in the row as 1536, which is the size
        // divided by 2^20. The last constructor argument, 4, becomes the first column, and flag 1
        // gives "HOTSPARE " with a trailing space.
        VdsDrive d = new VdsDrive(drive(id(1), 1610612736L, 1, 1, 1, 2, 3, "Disk 3", "SEAGATE ST4000"), null, 4);
        assertEquals("Disk 3", d.getName());
        assertEquals("SEAGATE ST4000", d.getIdentification());
        assertArrayEquals(id(1), d.getID());
        assertTrue(d.isHotSpare());
        // The view status is 0 for this online drive and 1 for the failed and unknown ones below.
        assertEquals(0, d.getViewStatus());
        assertEquals(Arrays.asList(4, "Disk 3", 3, 1536L, "Online", "Healthy", "HOTSPARE "), d.toTableVector());

        // Status 5 reads as Failed, and flag 0 gives an empty flag string.
        VdsDrive failed = new VdsDrive(drive(id(1), 0, 0, 5, 8, 0, 0, "", ""), null, 1);
        assertEquals("Failed", failed.getStatusString());
        assertEquals(1, failed.getViewStatus());
        assertEquals("", failed.getFlagString());
        // 3 is no drive status: unknown, and not online
        VdsDrive odd = new VdsDrive(drive(id(1), 0, 0, 3, 42, 0, 0, "", ""), null, 1);
        assertEquals("Unknown", odd.getStatusString());
        assertEquals("Unknown", odd.getHealthString());
        assertEquals(1, odd.getViewStatus());

        // Without a record the drive is an empty slot: zeros, Unknown status and health, and no
        // LUNs.
        VdsDrive empty = new VdsDrive(null, 7);
        assertEquals(Arrays.asList(7, "Empty Drive", 0, 0L, "Unknown", "Unknown", ""), empty.toTableVector());
        assertFalse(empty.hasLun());
        assertEquals(0, empty.getLunIds().length);
    }

    @Test
    public void lunFieldsTypesFlagsAndRow() {
        // 3 × 2^30 bytes shows as 3072. Flags 0x05 name two bits, joined by commas with a trailing
        // space. Type 12 is Stripe, status 1 Online, health 2 Rebuilding and transition 4
        // Reconfiguring.
        VdsLun l = new VdsLun(lun(id(2), 3L << 30, 0x05, 12, 1, 2, 4, "Vol A", "IFT LUN 0", "*"), null, 0);
        assertEquals("*", l.getUnmaskString());
        assertEquals("IFT LUN 0", l.getIdentification());
        assertEquals(Arrays.asList(0, "Vol A", 3072L, "Online", "Rebuilding", "LBN_REMAP_ENABLED,WRITE_THROUGH_CACHING_ENABLED ",
                "Stripe", "Reconfiguring"), l.toTableVector());
        assertEquals("VDS_LT_STRIPE", l.getTypeString());

        // Flags 0x0F name four bits in bit order, and type 0 is unknown in both type strings.
        VdsLun unknown = new VdsLun(lun(id(2), 0, 0x0F, 0, 4, 0, 0, "", "", ""), null, 1);
        assertEquals("VDS_LT_UNKNOWN", unknown.getTypeString());
        assertEquals("Unknown", unknown.getTypeString2());
        assertEquals("Unknown", unknown.getTransitionStateString());
        assertEquals("LBN_REMAP_ENABLED,READ_BACK_VERIFY_ENABLED,WRITE_THROUGH_CACHING_ENABLED,HARDWARE_CHECKSUM_ENABLED ",
                unknown.getFlagString());
        // types 4..9 have no name
        assertEquals("Unknown", new VdsLun(lun(id(2), 0, 0, 7, 0, 0, 0, "", "", ""), null, 2).getTypeString2());

        VdsLunPlex second = new VdsLunPlex(1);
        l.plexs.add(new VdsLunPlex(0));
        l.plexs.add(second);
        // getLunPlex returns the plex made with number 1, and null when no plex matches 5.
        assertSame(second, l.getLunPlex(1));
        assertNull(l.getLunPlex(5));
    }

    @Test
    public void extentSizeUseEqualityAndRow() {
        // 2^30 bytes shows as 1024, and a used value of 1 reads as true.
        VdsExtent used = new VdsExtent(extent(id(1), id(2), 1L << 30, 1), null, null, 0);
        assertEquals(Arrays.asList(1024L, true), used.toTableVector());
        assertArrayEquals(id(2), used.getLunID());
        VdsExtent free = new VdsExtent(extent(id(1), null, 1L << 29, 0), null, null, 1);
        assertFalse(free.isUsed());
        // Equality ignores size, the used value and the index, so the same drive and LUN ids are
        // equal.
        assertEquals(used, new VdsExtent(extent(id(1), id(2), 5, 0), null, null, 9));
        assertNotEquals(used, free);
        // ids of bytes 0x80 and above that differ
        assertNotEquals(new VdsExtent(extent(id(0x80), id(2), 5, 0), null, null, 0), new VdsExtent(extent(id(0x90), id(2), 5, 0), null, null, 0));
    }

    @Test
    public void hbaPortNamesAndCodes() {
        // The port record is 44 bytes: a 16-byte id, the WWNN at 16, the WWPN at 24 and three
        // 4-byte codes at 32, 36 and 40.
        byte[] r = new byte[44];
        System.arraycopy(id(9), 0, r, 0, 16);
        byte[] wwnn = { 0x20, 0x00, 0x00, 0x1B, 0x32, (byte) 0xA0, (byte) 0xB1, (byte) 0xC2 };
        System.arraycopy(wwnn, 0, r, 16, 8);
        r[31] = (byte) 0xCD; // WWPN 00..00CD: no leading zeros
        put(r, 32, 4, 5);
        put(r, 36, 4, 2);
        put(r, 40, 4, 8);
        VdsHbaPort p = new VdsHbaPort(r, null, 1);
        // The WWNN prints in byte order. Codes 5, 2 and 8 read as Fabric, On Line and 4 Gb.
        assertEquals(Arrays.asList(1, "CD", "2000001B32A0B1C2", "Fabric", "On Line", "4 Gb"), p.toTableVector());

        // The record is changed after construction, and the getters follow the change.
        put(r, 32, 4, 4);
        put(r, 36, 4, 0);
        put(r, 40, 4, 3);
        assertEquals("Unknown", p.getType());
        assertEquals("Unknown", p.getStatus());
        assertEquals("Unknown", p.getSpeed()); // a combined speed mask has no name
    }

    @Test
    public void hintsNeedTheirMaskBit() {
        // The first eight bytes are the mask: 0x102 sets the bits for MOSTLYREADS and ISYANKABLE.
        byte[] r = new byte[VdsHint.VDS_HINT_SIZE];
        put(r, 0, 8, 0x102); // MOSTLYREADS and ISYANKABLE
        put(r, 8, 8, 1L << 40);
        put(r, 36, 4, 65536);
        // Bytes 40 to 48 are all set to 1. Only the two flags whose mask bits are set read true,
        // while fast crash recovery and hardware checksum stay false.
        Arrays.fill(r, 40, 49, (byte) 1);
        put(r, 50, 2, 3);
        VdsHint h = new VdsHint(r, null);
        assertTrue(h.isMostlyReads());
        assertTrue(h.isYankable());
        assertFalse(h.isFastCrashRecoveryRequired());
        assertFalse(h.isHardwareChecksumEnabled());
        assertEquals(65536, h.getStripeSize());
        assertEquals(3, h.getRebuildPriority());
    }
}
