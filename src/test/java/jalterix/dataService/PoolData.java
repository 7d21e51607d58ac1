package jalterix.dataService;

import jalterix.Device;

import java.util.HexFormat;

import testutil.StandIn;

/**
 * Pool data for the stand-in, in the record layouts of the def files, and a controller opened
 * on it the way SELECT opens one.
 */
public class PoolData {

    /** A hex record of size bytes; fields as offset, length, value triples, little-endian. */
    public static String rec(int size, long... f) {
        // Where triples overlap, later ones overwrite earlier ones. For example, rec(2, 0, 2,
        // 0x1234) gives "3412".
        byte[] b = new byte[size];
        for (int i = 0; i < f.length; i += 3) {
            for (int k = 0; k < f[i + 1]; k++) {
                b[(int) (f[i] + k)] = (byte) (f[i + 2] >> (8 * k));
            }
        }
        return HexFormat.of().withUpperCase().formatHex(b);
    }

    /**
     * Pool A1 (online, 2048 MB, 512 MB allocated, creating at 40%) on LD 3C2A01 and LV 4D0001 (shut
     * down), with virtual volumes C1 (200 MB used, migrating) and C2 (100 MB used) in set B1 (300 MB
     * each at least), mirror set D1 and copy pair E1 of C1; SAS A2 (offline, inconsistent, mount
     * failed) on LD 3C2A01.
     */
    public static String pool(String k) {
        // Objects are keyed by type and index, and attributes by a type number and an object uid.
        String o = "ctlr." + k + ".object.", a = "ctlr." + k + ".attr.";
        // B1, C1 and C2 each appear under two object types with the same record. vv() finds the
        // volumes under type 35, and LocalSMP marks E1 as local.
        return o + "12.1=" + rec(5, 0, 4, 0x3C2A01) + "\n"
                + o + "13.1=" + rec(5, 0, 4, 0x4D0001, 4, 1, 2) + "\n"
                + o + "20.1=" + rec(64, 0, 8, 0xA1, 8, 4, 0x10, 12, 2, 52, 18, 1, 11, 28, 8, 2048, 36, 8, 512, 44, 8, 4096,
                        52, 2, 12, 54, 2, 4, 56, 2, 6, 58, 2, 0x20, 60, 1, 40) + "\n"
                + o + "20.2=" + rec(52, 0, 8, 0xA2, 8, 4, 0x121, 18, 1, 11, 28, 8, 1024) + "\n"
                + o + "21.1=" + rec(49, 0, 8, 0x31, 8, 8, 0xA1, 16, 4, 0x3C2A01, 32, 8, 1024, 40, 8, 700) + "\n"
                + o + "21.2=" + rec(49, 0, 8, 0x32, 8, 8, 0xA1, 16, 4, 0x4D0001, 20, 2, 1, 32, 8, 1024, 40, 8, 800, 48, 1, 3) + "\n"
                + o + "21.3=" + rec(49, 0, 8, 0x33, 8, 8, 0xA2, 16, 4, 0x3C2A01, 20, 2, 1, 32, 8, 1024, 40, 8, 1024) + "\n"
                + o + "22.1=" + rec(24, 0, 8, 0xB1, 8, 8, 0xA1, 16, 8, 300) + "\n"
                + o + "34.1=" + rec(24, 0, 8, 0xB1, 8, 8, 0xA1, 16, 8, 300) + "\n"
                + o + "23.1=" + bat(0xC1, 1000, 200, 1, 1) + "\n" + o + "35.1=" + bat(0xC1, 1000, 200, 1, 1) + "\n"
                + o + "23.2=" + bat(0xC2, 600, 100, 0, 0) + "\n" + o + "35.2=" + bat(0xC2, 600, 100, 0, 0) + "\n"
                + o + "31.1=" + rec(24, 0, 8, 0xD1, 8, 8, 0xA1, 16, 8, 0xC1) + "\n"
                + o + "32.1=" + rec(25, 0, 8, 0xE1, 8, 8, 0xA1, 16, 8, 0xD1, 24, 1, 1) + "\n"
                + a + "1.A1.SASName=Pool-1\n" + a + "1.A1.SASComment=first\n" + a + "1.A1.VirtualSAS=1\n"
                + a + "1.A1.VPDataTier.GlobalTierPriority=T0:1,T1:2\n"
                + a + "18.C1.VirtualVolumeBAT=1\n" + a + "18.C1.VLvPartitionIndex=0\n"
                + a + "18.C2.VirtualVolumeBAT=1\n" + a + "18.C2.VLvPartitionIndex=1\n"
                + a + "34.E1.LocalSMP=1\n";
    }

    /**
     * Lays out uid at 0, pool A1 at 8, set B1 at 16, size at 24, used at 32, activated at 44 and
     * flags at 48.
     */
    static String bat(long uid, long size, long used, int activated, int flags) {
        return rec(52, 0, 8, uid, 8, 8, 0xA1, 16, 8, 0xB1, 24, 8, size, 32, 8, used, 40, 4, 100, 44, 4, activated, 48, 4, flags);
    }

    /** One controller, key 1, uid 5A0001, with these values (name=value lines) and pool(1). */
    public static String controller(String values) {
        // (?=.) skips empty lines, so a trailing newline in values adds no bare ctlr.1.value. key.
        return "controllers=1\nctlr.1.uid=5A0001\nctlr.1.deviceID=0\nctlr.1.model=ESVA T\nctlr.1.value.EISpecVersion=371\n"
                + values.replaceAll("(?m)^(?=.)", "ctlr.1.value.") + "\n" + pool("1");
    }

    public static Device open(StandIn s, long uid, int deviceID) throws Exception {
        // Logical drives and volumes are loaded before the pool objects, whose extent records name
        // them.
        Device d = new Device("127.0.0.1", s.port, uid, deviceID, (byte) 4, false, false, false);
        d.initControllerPagesData();
        d.chkEIVersion(d.getEISpecVersion());
        d.initAllLogicalDrives();
        d.initAllLogicalVolumes();
        d.initAllSASAndBASAndBAT();
        return d;
    }

    public static SAS sas(Device d, long uid) {
        // Searches by uid and returns null when no pool matches. Every type-20 object is cast to
        // SAS.
        for (Object o : d.dataManager.getEIObjects(20)) {
            if (((SAS) o).getSASUid() == uid) {
                return (SAS) o;
            }
        }
        return null;
    }

    public static BAT vv(Device d, long uid) {
        for (Object o : d.dataManager.getEIObjects(35)) {
            if (((BAT) o).getBATUid() == uid) {
                return (BAT) o;
            }
        }
        return null;
    }
}
