package tool;

/**
 * Byte and bit helpers for the little-endian records the controller sends.
 */
public class Tool {

    /** Reads len bytes (at most 4) at off as a little-endian unsigned value. */
    public static int getInt(byte[] data, int off, int len) {
        // The cast keeps the low 32 bits, so a 4-byte value above 0x7FFFFFFF comes back negative;
        // FF FF FF FF gives -1.
        return (int) getLong(data, off, len);
    }

    /** Reads len bytes (at most 8) at off as a little-endian value. */
    public static long getLong(byte[] data, int off, int len) {
        long value = 0;
        // This goes from the highest byte down: bytes 34 12 give 0x1234. A len of 0 gives 0, and 8
        // bytes with the top bit set give a negative long.
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (data[off + i] & 0xFF);
        }
        return value;
    }

    /** Copies len bytes starting at off. */
    public static byte[] getByte(byte[] data, int off, int len) {
        byte[] rc = new byte[len];
        System.arraycopy(data, off, rc, 0, len);
        return rc;
    }

    /** Writes value little-endian into len bytes at off. */
    public static void setValue(byte[] data, int value, int off, int len) {
        for (int i = 0; i < len; i++) {
            // Bytes past the fourth are sign fill. -1 in 6 bytes gives six FF; 5 gives 05 00 00 00
            // 00 00.
            data[off + i] = (byte) (i < 4 ? value >> (8 * i) : (value < 0 ? -1 : 0));
        }
    }

    /** Bits from..to (inclusive, 0 = lowest) of value. */
    public static int getBitValue(int value, int from, int to) {
        // Example: value 0xB4, bits 2 to 5 gives 0x2D & 0xF = 0xD. The long shift lets a 32-bit
        // span give the mask 0xFFFFFFFF.
        return (value >>> from) & (int) ((1L << (to - from + 1)) - 1);
    }

    public static void printHexBytes(byte[] data, String title) {
        StringBuilder sb = new StringBuilder(title == null ? "" : title);
        for (int i = 0; data != null && i < data.length; i++) {
            // Sixteen bytes go on each line, and each line starts with a newline.
            sb.append(i % 16 == 0 ? "\n" : " ").append(String.format("%02X", data[i] & 0xFF));
        }
        printDebugMsg(sb.toString());
    }

    /** Debug output, printed only when the system property "debug" is set. */
    public static void printDebugMsg(String msg) {
        if (System.getProperty("debug") != null) {
            System.err.println(msg);
        }
    }
}
