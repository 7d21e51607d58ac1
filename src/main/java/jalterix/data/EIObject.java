package jalterix.data;

import jalterix.Device;
import jalterix.vds.VdsHostSystem;
import jalterix.vds.VdsSystem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import tool.Tool;

/**
 * A record from the controller. Its fields are named in a def file beside this class, one line
 * per field, "Field=offset,length"; values are little-endian.
 */
public class EIObject {

    /**
     * Parsed def files, shared by all objects and keyed by file name; guarded by locking on defs.
     */
    private static HashMap<String, HashMap<String, int[]>> defs = new HashMap<String, HashMap<String, int[]>>();

    public byte[] source;
    public String defFile;
    /** The object's type number. */
    public int dataIndex;
    public Device device;
    public VdsSystem vds;
    public VdsHostSystem vhs;
    /**
     * After initKeys this is the shared cached map, so it must not be modified.
     */
    HashMap<String, int[]> keys = new HashMap<String, int[]>();

    public EIObject() {
    }

    public EIObject(byte[] source, int dataIndex, String defFile, Device device) {
        this.source = source;
        this.dataIndex = dataIndex;
        this.defFile = defFile;
        this.device = device;
        initKeys();
    }

    public EIObject(byte[] source, int dataIndex, String defFile, VdsSystem vds) {
        // The cast picks the Device constructor, since a bare null would match several overloads.
        this(source, dataIndex, defFile, (Device) null);
        this.vds = vds;
    }

    public EIObject(byte[] source, int dataIndex, String defFile, VdsHostSystem vhs) {
        this(source, dataIndex, defFile, (Device) null);
        this.vhs = vhs;
    }

    /** Reads the fields of defFile, once per file. */
    public void initKeys() {
        // Under the lock, each def file is parsed once even when objects are built concurrently.
        synchronized (defs) {
            keys = defs.get(defFile);
            if (keys != null) {
                return;
            }
            keys = new HashMap<String, int[]>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    EIObject.class.getResourceAsStream(defFile), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    int eq = line.indexOf('=');
                    // Lines starting with '#' or without a name before '=' are skipped; "Size = 8,
                    // 4" gives Size → {8, 4}.
                    if (eq > 0 && !line.startsWith("#")) {
                        String[] pos = line.substring(eq + 1).split(",");
                        keys.put(line.substring(0, eq).trim(), new int[] {
                                Integer.parseInt(pos[0].trim()), Integer.parseInt(pos[1].trim()) });
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read def file " + defFile, e);
            }
            // Cached only after a full parse, so a failed read is retried by the next object.
            defs.put(defFile, keys);
        }
    }

    /** Offset and length of a field; a field the def file lacks reads as empty. */
    private int[] field(String key) {
        int[] pos = keys.get(key);
        // A field that runs past the record reads as empty: offset 60, length 8 on a 64-byte
        // record gives {0, 0}.
        if (pos == null || pos[0] + pos[1] > source.length) {
            return new int[] { 0, 0 };
        }
        return pos;
    }

    public int getIntValue(String key) {
        // Keeps only the low 32 bits of the value.
        return (int) getLongValue(key);
    }

    public long getLongValue(String key) {
        int[] pos = field(key);
        return Tool.getLong(source, pos[0], pos[1]);
    }

    public byte[] getByteValue(String key) {
        int[] pos = field(key);
        return getByteValue(pos[0], pos[1]);
    }

    /** len bytes at offset, cut at the end of the record. */
    public byte[] getByteValue(int offset, int len) {
        if (offset < 0 || len <= 0 || offset >= source.length) {
            return new byte[0];
        }
        return Tool.getByte(source, offset, Math.min(len, source.length - offset));
    }

    /** The field read big-endian, starting skip bytes into it (at most 8 bytes). */
    public long getLongValueInBig(String key, int skip) {
        int[] pos = field(key);
        long value = 0;
        // Bytes 01 02 03 with skip 1 give 0x0203; at most 8 bytes after skip are used.
        for (int i = skip; i < pos[1] && i < skip + 8; i++) {
            value = (value << 8) | (source[pos[0] + i] & 0xFF);
        }
        return value;
    }
}
