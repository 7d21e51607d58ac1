package jalterix.vds;

import java.util.Arrays;

/**
 * Names and GUID helpers of the Virtual Disk Service interface.
 */
public class VdsTool {

    /**
     * The index is the VDS_HEALTH value, so order matters. Inserting an entry shifts every later
     * name.
     */
    static final String[] HEALTH = { "Unknown", "Healthy", "Rebuilding", "Stale", "Failing", "Failing Redundancy",
            "Failed Redundancy", "Failed Redundancy Failing", "Failed", "Replaced", "Pending Failure", "Degraded" };

    /** VDS_HEALTH value to its name; values outside the list are "Unknown". */
    public static String getHealthString(int health) {
        return health >= 0 && health < HEALTH.length ? HEALTH[health] : "Unknown";
    }

    /** VDS_TRANSITION_STATE value to its name; values outside the list are "Unknown". */
    public static String getTransitionString(int state) {
        // Values 5 to 7 and anything above 8 fall through to "Unknown".
        switch (state) {
            case 1: return "Stable";
            case 2: return "Extending";
            case 3: return "Shrinking";
            case 4: return "Reconfiguring";
            case 8: return "Restriping";
            default: return "Unknown";
        }
    }

    /** True when the id is missing or all zero bytes. */
    public static boolean isNullGUID(byte[] id) {
        // Both null and an empty array count as a null GUID.
        if (id != null) {
            for (byte b : id) {
                if (b != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean equalsUID(byte[] a, byte[] b) {
        // Two nulls are equal; a null and any array are not.
        return Arrays.equals(a, b);
    }

    /**
     * The 16-byte GUID as text, XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX: the first three groups are
     * little-endian, the last two are the bytes in order.
     */
    public static String getGUID(byte[] id) {
        StringBuilder sb = new StringBuilder();
        // Negative entries print a dash. Bytes 00 to 0F give
        // "03020100-0504-0706-0809-0A0B0C0D0E0F". The id needs at least 16 bytes, and any bytes
        // after the 16th are ignored.
        int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
        for (int i : order) {
            // The & 0xFF keeps negative bytes to two digits instead of FFFFFF80-style text.
            sb.append(i < 0 ? "-" : String.format("%02X", id[i] & 0xFF));
        }
        return sb.toString();
    }
}
