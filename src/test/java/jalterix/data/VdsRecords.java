/*
 * Builds little-endian byte records for drives, LUNs and extents, and formats bytes as hex. Drive
 * and LUN records have a fixed part followed by UTF-8 strings, which are located by offset and
 * length fields in that part.
 */
package jalterix.data;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Builds VDS records in the layouts of the vds*.def files, for the tests. */
public class VdsRecords {

    /**
     * The bytes count up from first and wrap in the byte cast: id(0xF8) ends in 0x07.
     */
    public static byte[] id(int first) {
        byte[] id = new byte[16];
        for (int i = 0; i < 16; i++) {
            id[i] = (byte) (first + i);
        }
        return id;
    }

    /**
     * Writes the low len bytes of v, least significant first: put(r, 0, 2, 0x1234) stores 34 12.
     * It returns r so that calls can be chained.
     */
    public static byte[] put(byte[] r, int off, int len, long v) {
        for (int i = 0; i < len; i++) {
            r[off + i] = (byte) (v >> (8 * i));
        }
        return r;
    }

    /** Appends the strings after the fixed part, writing each one's offset and length at the given field offsets. */
    static byte[] withStrings(byte[] r, int[] fields, String... strings) {
        // Each string is appended at the current end. For a drive, whose fixed part is 48 bytes,
        // name "Disk 3" gets offset 48 and length 6, and the identification then starts at 54.
        for (int i = 0; i < strings.length; i++) {
            byte[] s = strings[i].getBytes(StandardCharsets.UTF_8);
            int off = r.length;
            // Each string makes a longer array, which is why callers must use the returned array
            // and not the one they passed in.
            r = Arrays.copyOf(r, off + s.length);
            System.arraycopy(s, 0, r, off, s.length);
            put(r, fields[i], 2, off);
            put(r, fields[i] + 2, 2, s.length);
        }
        return r;
    }

    /**
     * The 16-byte id goes at offset 4, leaving the first four bytes zero. Then come the size,
     * flag, status, health, bus and slot, and the string fields at 40 and 44.
     */
    public static byte[] drive(byte[] id, long size, int flag, int status, int health, int bus, int slot, String name, String ident) {
        byte[] r = new byte[48];
        System.arraycopy(id, 0, r, 4, 16);
        put(r, 20, 8, size);
        put(r, 28, 4, flag);
        put(r, 32, 2, status);
        put(r, 34, 2, health);
        put(r, 36, 2, bus);
        put(r, 38, 2, slot);
        return withStrings(r, new int[] { 40, 44 }, name, ident);
    }

    /**
     * The fixed part is 56 bytes. Bytes 40 and 41 are left zero, and the name, identification and
     * mask fields are at 42, 46 and 50.
     */
    public static byte[] lun(byte[] id, long size, int flag, int type, int status, int health, int transition, String name, String ident, String mask) {
        byte[] r = new byte[56];
        System.arraycopy(id, 0, r, 4, 16);
        put(r, 20, 8, size);
        put(r, 28, 4, flag);
        put(r, 32, 2, type);
        put(r, 34, 2, status);
        put(r, 36, 2, health);
        put(r, 38, 2, transition);
        return withStrings(r, new int[] { 42, 46, 50 }, name, ident, mask);
    }

    public static byte[] extent(byte[] drive, byte[] lun, long size, int used) {
        byte[] r = new byte[VdsExtent.VDS_EXTENT_SIZE];
        System.arraycopy(drive, 0, r, 0, 16);
        // Without a LUN, bytes 16 to 31 stay zero.
        if (lun != null) {
            System.arraycopy(lun, 0, r, 16, 16);
        }
        put(r, 32, 8, size);
        return put(r, 40, 4, used);
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // The & 0xFF stops sign extension, so the byte 0x80 prints as "80" and not "FFFFFF80".
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}
