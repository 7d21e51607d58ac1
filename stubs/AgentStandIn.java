/*
 * STAND-IN, not the real thing: a plain replacement for a RAID controller's management agent
 * and the controllers behind it, which are hardware and firmware these machines lack. It plays
 * the controllers a data file describes, keeps in memory what it is told, and prints one line
 * for each change it makes.
 *
 *   java stubs/AgentStandIn.java [port] [data file]      (defaults: 58632, stubs/agent.data)
 *
 * Wire: TCP, UTF-8, one request line "opcode deviceID args..." and one reply line:
 * "OK values...", "AGENT opcode status" or "EI status". Arguments and values are
 * percent-encoded (UTF-8); byte records travel as hex.
 *
 * Opcodes (the same table as jalterix.Agent):
 *    1 LOGIN                       -> OK
 *    2 GET_ALL_COMM                -> OK (uidHex deviceID model)...
 *    3 GET_CONTROLLER              -> OK name=value...   (model and the controller's values)
 *    4 GET_OBJECTS type            -> OK hexRecord...
 *   10 GET_PARAMETERS              -> OK name=value...   (controller parameters, by name)
 *   11 SET_PARAMETER name value    -> OK
 *   12 GET_HOST_LUNS               -> OK mapping...      (each "Channel=0,ID=112,LUN=0,...")
 *   13 SET_HOST_LUNS mapping...    -> OK                 (replaces all the mappings)
 *   14 GET_CHANNELS / 15 GET_DISKS -> OK entry...        (each "name=value,...")
 *   20 DS_GET_ATTRIBUTES code uid key...        -> OK gen value...  (a key's values joined by ';')
 *   21 DS_GET_ATTRIBUTE_VALUES code uid key...  -> OK gen (values ids)...  (ids joined by '/')
 *   22 DS_SET_LABEL code uid key value          -> OK gen      (the key's one value)
 *   23 DS_SET_VALUES code uid key gen append value...    -> OK gen | EI 5 gen is stale
 *   24 DS_SET_VALUES_BY_ID code uid key gen (id value)... -> OK gen | EI 5  (id 0 adds, "" removes)
 *      (objects by code: 1 SAS, 2 extent, 17 set, 18 table, 33 mirror set, 34 pair, and uid hex;
 *      every change raises the object's generation; a ';' ending a value is dropped, a schedule
 *      time "c/d/p" is kept as "[c]/[d]/[p]"; thresholds are the SAS's SASSpaceUtilThresholds, hex)
 *   25 DS_SAS_STATE uid page flag option -> OK hexRecord | EI 2 no such SAS | EI 3 flag not set;
 *      flag 1 online, 256 recover (then suspect), 512 clear suspect data
 *   26 DS_DELETE_SAS uid             -> OK | EI 2 | EI 4 sets, tables or mirror sets still on it
 *   27 DS_MIGRATION_PAUSE uid 0|1    -> OK hexRecord | EI 2 no such table (types 23, 35, 36)
 *   40 VDS_GET_DRIVE_EXTENTS id    -> OK hexRecord...      (the drive's type-95 extent records)
 *   41 VDS_SET_LUN_MASK id mask    -> OK | EI 1 no such LUN (rewrites the type-94 LUN record)
 *   42 IO_CHANNEL_DIAGNOSTICS op type channel device internal multiple compare stopOnError
 *      iterations payloadSize payload -> OK hexResult      (see VdsDiagOps.diagnostics)
 *   54 SET_PASSWORD mode password  -> OK
 *   58 LOCK password mode          -> OK | AGENT 58 345 wrong password | AGENT 58 344 held by another session
 *   59 UNLOCK                      -> OK
 *   60 MUTE_BEEPER                 -> OK
 *   61 RESET_SHUTDOWN mode         -> OK state; modes 0,1,2 reset (then the controller's
 *                                     connections close), 3 shuts down (EI 1 when already down),
 *                                     4 flushes the cache; state 3 = flushed / shut down
 *   unknown opcode or controller   -> AGENT opcode 1
 *
 * Data file (java.util.Properties):
 *   controllers=1,2                       the controllers, by key
 *   ctlr.K.uid / .deviceID / .model / .password
 *   ctlr.K.value.NAME=VALUE               controller values (licence and feature values among them)
 *   ctlr.K.object.TYPE.N=HEX              object records by type number, in N order
 *   ctlr.K.attr.CODE.UID.KEY=VALUE        a data-service object's attribute (see opcode 20); the data
 *                                         services also read the values supportMultipleAttributes,
 *                                         supportTiering and maxVolumeInAPool
 *   ctlr.K.param.NAME=VALUE               controller parameters
 *   ctlr.K.hostlun.N / .channel.N / .disk.N=name=value,...   host LUN mappings, channels, disks, in N order
 *   ctlr.K.object.93/94/95/98/109.N=HEX   VDS drive, LUN, extent, hint and HBA-port records
 *   ctlr.K.diag.CH.devices=0,1            a channel diagnostics can test, and its device ids
 *   ctlr.K.diag.CH.errorAt / .readErrorAt / .miscompareAt=1,5   iterations that fail the IO
 *                                         (WRITE-BUFFER), the READ-BUFFER, or compare wrong
 */

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class AgentStandIn {

    /** One controller and what it was told. */
    static class Ctlr {
        String key;
        String uid;
        int deviceID;
        String model;
        String password;
        /** This controller's entries of the data file, with "ctlr.K." taken off. */
        Properties data = new Properties();
        TreeMap<String, String> values = new TreeMap<String, String>();
        /** Object records by type number. */
        TreeMap<Integer, List<byte[]>> objects = new TreeMap<Integer, List<byte[]>>();
        Session lockHolder;
        boolean shutdown;
        Set<Session> sessions = new HashSet<Session>();
    }

    static List<Ctlr> ctlrs = new ArrayList<Ctlr>();

    /** Prints one line for a change the stand-in made. */
    static synchronized void log(Ctlr c, String change) {
        System.out.println("[" + c.uid + "] " + change);
        System.out.flush();
    }

    static void load(String file) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String k : p.getProperty("controllers", "").split(",")) {
            if (k.trim().isEmpty()) {
                continue;
            }
            Ctlr c = new Ctlr();
            c.key = k.trim();
            String prefix = "ctlr." + c.key + ".";
            for (String name : p.stringPropertyNames()) {
                if (name.startsWith(prefix)) {
                    c.data.setProperty(name.substring(prefix.length()), p.getProperty(name));
                }
            }
            c.uid = c.data.getProperty("uid");
            c.deviceID = Integer.parseInt(c.data.getProperty("deviceID", "0"));
            c.model = c.data.getProperty("model", "");
            c.password = c.data.getProperty("password", "");
            TreeMap<String, byte[]> records = new TreeMap<String, byte[]>();
            for (String name : c.data.stringPropertyNames()) {
                if (name.startsWith("value.")) {
                    c.values.put(name.substring(6), c.data.getProperty(name));
                } else if (name.startsWith("object.")) {
                    String[] t = name.split("\\.");
                    records.put(String.format("%05d.%05d", Integer.parseInt(t[1]), Integer.parseInt(t[2])), hex(c.data.getProperty(name)));
                }
            }
            for (String k2 : records.keySet()) {
                c.objects.computeIfAbsent(Integer.parseInt(k2.substring(0, 5)), x -> new ArrayList<byte[]>()).add(records.get(k2));
            }
            ctlrs.add(c);
        }
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    static String ok(Object... values) {
        StringBuilder sb = new StringBuilder("OK");
        for (Object v : values) {
            sb.append(' ').append(URLEncoder.encode(String.valueOf(v), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    static String ok(List<?> values) {
        return ok(values.toArray());
    }

    static String agentError(int op, int status) {
        return "AGENT " + op + " " + status;
    }

    static String eiError(int status) {
        return "EI " + status;
    }

    /** One client connection. */
    static class Session implements Runnable {
        Socket socket;
        boolean closeAfterReply;
        List<Ctlr> closeCtlrs = new ArrayList<Ctlr>();

        Session(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                 Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8)) {
                String line;
                while ((line = in.readLine()) != null) {
                    String[] w = line.split(" ", -1);
                    String[] args = new String[w.length - 2];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = URLDecoder.decode(w[i + 2], StandardCharsets.UTF_8);
                    }
                    String reply;
                    synchronized (AgentStandIn.class) {
                        reply = handle(this, Integer.parseInt(w[0]), Integer.parseInt(w[1]), args);
                    }
                    out.write(reply + "\n");
                    out.flush();
                    for (Ctlr c : closeCtlrs) {
                        closeConnections(c);
                    }
                    closeCtlrs.clear();
                }
            } catch (Exception e) {
                // the client went away
            } finally {
                synchronized (AgentStandIn.class) {
                    for (Ctlr c : ctlrs) {
                        c.sessions.remove(this);
                        if (c.lockHolder == this) {
                            c.lockHolder = null;
                            log(c, "lock released: session closed");
                        }
                    }
                }
            }
        }
    }

    static void closeConnections(Ctlr c) {
        List<Session> sessions;
        synchronized (AgentStandIn.class) {
            sessions = new ArrayList<Session>(c.sessions);
        }
        for (Session s : sessions) {
            try {
                s.socket.close();
            } catch (IOException e) {
            }
        }
    }

    static Ctlr find(int deviceID) {
        for (Ctlr c : ctlrs) {
            if (c.deviceID == deviceID) {
                return c;
            }
        }
        return null;
    }

    static String handle(Session s, int op, int deviceID, String[] a) {
        if (op == 1) {
            return ok();
        }
        if (op == 2) {
            List<Object> list = new ArrayList<Object>();
            for (Ctlr c : ctlrs) {
                Collections.addAll(list, c.uid, c.deviceID, c.model);
            }
            return ok(list);
        }
        Ctlr c = find(deviceID);
        if (c == null) {
            return agentError(op, 1);
        }
        c.sessions.add(s);
        switch (op) {
            case 3: {
                List<Object> list = new ArrayList<Object>();
                list.add("model=" + c.model);
                for (String k : c.values.keySet()) {
                    list.add(k + "=" + c.values.get(k));
                }
                return ok(list);
            }
            case 4: {
                List<Object> list = new ArrayList<Object>();
                for (byte[] r : c.objects.getOrDefault(Integer.parseInt(a[0]), new ArrayList<byte[]>())) {
                    list.add(hex(r));
                }
                return ok(list);
            }
            case 54:
                c.password = a[1];
                log(c, "password changed");
                return ok();
            case 58:
                if (!a[0].equals(c.password)) {
                    return agentError(58, 345);
                }
                if (c.lockHolder != null && c.lockHolder != s) {
                    return agentError(58, 344);
                }
                if (c.lockHolder == null) {
                    log(c, "lock taken");
                }
                c.lockHolder = s;
                return ok();
            case 59:
                if (c.lockHolder == s) {
                    c.lockHolder = null;
                    log(c, "lock released");
                }
                return ok();
            case 60:
                log(c, "beeper muted");
                return ok();
            case 61:
                return resetShutdown(s, c, Integer.parseInt(a[0]));
            default:
                String reply = ConfigOps.handle(s, c, op, a);
                if (reply == null) {
                    reply = DataServiceOps.handle(s, c, op, a);
                }
                if (reply == null) {
                    reply = VdsDiagOps.handle(s, c, op, a);
                }
                return reply == null ? agentError(op, 1) : reply;
        }
    }

    static String resetShutdown(Session s, Ctlr c, int mode) {
        switch (mode) {
            case 3:
                if (c.shutdown) {
                    return eiError(1);
                }
                c.shutdown = true;
                log(c, "cache flushed, controller shut down");
                return ok(3);
            case 4:
                log(c, "cache flushed");
                return ok(3);
            case 0:
            case 1:
            case 2:
                c.shutdown = false;
                c.lockHolder = null;
                log(c, "controller reset" + (mode == 2 ? " after flushing the cache" : ""));
                s.closeCtlrs.add(c);
                return ok(0);
            default:
                return eiError(2);
        }
    }

    /** Controller configuration: parameters and host LUN mappings. */
    static class ConfigOps {
        static java.util.Map<Ctlr, TreeMap<String, String>> params = new java.util.HashMap<Ctlr, TreeMap<String, String>>();
        static java.util.Map<Ctlr, List<String>> hostLuns = new java.util.HashMap<Ctlr, List<String>>();

        static String handle(Session s, Ctlr c, int op, String[] a) {
            if (!params.containsKey(c)) {
                TreeMap<String, String> p = new TreeMap<String, String>();
                for (String name : c.data.stringPropertyNames()) {
                    if (name.startsWith("param.")) {
                        p.put(name.substring(6), c.data.getProperty(name));
                    }
                }
                params.put(c, p);
                hostLuns.put(c, entries(c, "hostlun."));
            }
            switch (op) {
                case 10: {
                    List<Object> list = new ArrayList<Object>();
                    for (String k : params.get(c).keySet()) {
                        list.add(k + "=" + params.get(c).get(k));
                    }
                    return ok(list);
                }
                case 11:
                    params.get(c).put(a[0], a[1]);
                    log(c, "parameter " + a[0] + " set to " + a[1]);
                    return ok();
                case 12:
                    return ok(hostLuns.get(c));
                case 13:
                    hostLuns.put(c, new ArrayList<String>(java.util.Arrays.asList(a)));
                    log(c, "host LUN mappings set: " + String.join("; ", a));
                    return ok();
                case 14:
                    return ok(entries(c, "channel."));
                case 15:
                    return ok(entries(c, "disk."));
                default:
                    return null;
            }
        }

        /** The data's PREFIX.N entries, in N order. */
        static List<String> entries(Ctlr c, String prefix) {
            TreeMap<Integer, String> byN = new TreeMap<Integer, String>();
            for (String name : c.data.stringPropertyNames()) {
                if (name.startsWith(prefix)) {
                    byN.put(Integer.parseInt(name.substring(prefix.length())), c.data.getProperty(name));
                }
            }
            return new ArrayList<String>(byN.values());
        }
    }

    /** Data services: pools, volumes, extents, pairs and their attributes. */
    static class DataServiceOps {
        /**
         * One object's attributes: each key's values by id, and a generation number that every
         * change raises. Records follow the def files in src/main/resources/jalterix/data: the
         * unique id at bytes 0-7, the SAS uid at 8-15 of extents, sets, tables and mirror sets, a
         * SAS's status flags at 8-11 (bit 0 offline, 0x100 inconsistent, 0x200 recovered but
         * suspect, bits 4-5 mount state) and a table's at 48-51 (bit 1 migration paused).
         */
        static class Attrs {
            int gen = 1;
            int nextId = 1;
            TreeMap<String, TreeMap<Integer, String>> keys = new TreeMap<String, TreeMap<Integer, String>>();
        }

        /** By "ctlrUid code uid". */
        static TreeMap<String, Attrs> attrs = new TreeMap<String, Attrs>();
        static Set<Ctlr> loaded = new HashSet<Ctlr>();

        static String norm(String uid) {
            return Long.toHexString(Long.parseUnsignedLong(uid, 16)).toUpperCase();
        }

        static long le(byte[] r, int off, int len) {
            long v = 0;
            for (int i = len - 1; i >= 0; i--) {
                v = (v << 8) | (r[off + i] & 0xFF);
            }
            return v;
        }

        static void setLe(byte[] r, int off, int len, long v) {
            for (int i = 0; i < len; i++) {
                r[off + i] = (byte) (v >> (8 * i));
            }
        }

        static byte[] record(Ctlr c, int type, String uid) {
            for (byte[] r : c.objects.getOrDefault(type, new ArrayList<byte[]>())) {
                if (le(r, 0, 8) == Long.parseUnsignedLong(uid, 16)) {
                    return r;
                }
            }
            return null;
        }

        static Attrs attrs(Ctlr c, String code, String uid) {
            if (loaded.add(c)) {
                for (String name : c.data.stringPropertyNames()) {
                    if (name.startsWith("attr.")) {
                        String[] t = name.split("\\.", 4);
                        Attrs at = attrs(c, t[1], t[2]);
                        at.keys.computeIfAbsent(t[3], k -> new TreeMap<Integer, String>()).put(at.nextId++, c.data.getProperty(name));
                    }
                }
            }
            return attrs.computeIfAbsent(c.uid + " " + code + " " + norm(uid), k -> new Attrs());
        }

        static String join(Attrs at, String key, boolean ids) {
            TreeMap<Integer, String> v = at.keys.getOrDefault(key, new TreeMap<Integer, String>());
            List<String> list = new ArrayList<String>();
            for (Integer id : v.keySet()) {
                list.add(ids ? String.valueOf(id) : v.get(id));
            }
            return String.join(ids ? "/" : ";", list);
        }

        /** A value as the controller keeps it: without its ';' end; a schedule time as "[calendar]/[duration]/[period]". */
        static String stored(String key, String v) {
            v = v.endsWith(";") ? v.substring(0, v.length() - 1) : v;
            return key.contains("DataTier.ApplSched") && !v.isEmpty() ? "[" + v.replace("/", "]/[") + "]" : v;
        }

        static String changed(Ctlr c, Attrs at, String[] a) {
            at.gen++;
            log(c, "attribute " + a[2] + " of object " + a[0] + "/" + a[1] + " set to \"" + join(at, a[2], false) + "\" (generation " + at.gen + ")");
            return ok(at.gen);
        }

        static String handle(Session s, Ctlr c, int op, String[] a) {
            switch (op) {
                case 20:
                case 21: {
                    Attrs at = attrs(c, a[0], a[1]);
                    List<Object> list = new ArrayList<Object>();
                    list.add(at.gen);
                    for (int i = 2; i < a.length; i++) {
                        list.add(join(at, a[i], false));
                        if (op == 21) {
                            list.add(join(at, a[i], true));
                        }
                    }
                    return ok(list);
                }
                case 22: {
                    Attrs at = attrs(c, a[0], a[1]);
                    TreeMap<Integer, String> v = new TreeMap<Integer, String>();
                    v.put(at.nextId++, a[3]);
                    at.keys.put(a[2], v);
                    return changed(c, at, a);
                }
                case 23:
                case 24: {
                    Attrs at = attrs(c, a[0], a[1]);
                    if (Integer.parseInt(a[3]) != at.gen) {
                        return eiError(5);
                    }
                    TreeMap<Integer, String> v = at.keys.computeIfAbsent(a[2], k -> new TreeMap<Integer, String>());
                    if (op == 23 && a[4].equals("0")) {
                        v.clear();
                    }
                    for (int i = op == 23 ? 5 : 4; i < a.length; i += op == 23 ? 1 : 2) {
                        int id = op == 23 ? 0 : Integer.parseInt(a[i]);
                        String val = stored(a[2], a[op == 23 ? i : i + 1]);
                        if (val.isEmpty()) {
                            v.remove(id);
                        } else {
                            v.put(v.containsKey(id) ? id : at.nextId++, val);
                        }
                    }
                    return changed(c, at, a);
                }
                case 25: {
                    byte[] r = record(c, 20, a[0]);
                    if (r == null) {
                        return eiError(2);
                    }
                    int flag = Integer.parseInt(a[2]);
                    long st = le(r, 8, 4);
                    if ((flag != 1 && flag != 256 && flag != 512) || (st & flag) == 0) {
                        return eiError(3);
                    }
                    setLe(r, 8, 4, (st & ~flag & ~0x30L) | (flag == 256 ? 0x230 : 0x10));
                    log(c, "SAS " + a[0] + (flag == 1 ? " brought online" : flag == 256 ? " recovered, its data suspect" : ": suspect data cleared"));
                    return ok(hex(r));
                }
                case 26: {
                    byte[] r = record(c, 20, a[0]);
                    if (r == null) {
                        return eiError(2);
                    }
                    for (int type : new int[] { 22, 23, 31 }) {
                        for (byte[] x : c.objects.getOrDefault(type, new ArrayList<byte[]>())) {
                            if (le(x, 8, 8) == le(r, 0, 8)) {
                                return eiError(4);
                            }
                        }
                    }
                    c.objects.get(20).remove(r);
                    c.objects.getOrDefault(21, new ArrayList<byte[]>()).removeIf(x -> le(x, 8, 8) == le(r, 0, 8));
                    log(c, "SAS " + a[0] + " deleted with its media extents");
                    return ok();
                }
                case 27: {
                    byte[] last = null;
                    for (int type : new int[] { 23, 35, 36 }) {
                        byte[] x = record(c, type, a[0]);
                        if (x != null) {
                            setLe(x, 48, 4, a[1].equals("1") ? le(x, 48, 4) | 2 : le(x, 48, 4) & ~2L);
                            last = x;
                        }
                    }
                    if (last == null) {
                        return eiError(2);
                    }
                    log(c, "tiered migration of volume " + a[0] + (a[1].equals("1") ? " paused" : " resumed"));
                    return ok(hex(last));
                }
                default:
                    return null;
            }
        }
    }

    /** VDS extents and LUN masks, and IO channel diagnostics. */
    static class VdsDiagOps {
        /** Object types of the VDS LUN and extent records (as jalterix.data numbers them). */
        static final int LUN = 94, EXTENT = 95;
        /** Where a LUN record holds its unmasking list's offset and length (vdsLun.def); its fixed part. */
        static final int MASK_OFFSET = 50, MASK_LENGTH = 52, LUN_FIXED = 56;
        static final int BUSY = 1, PARAMETER_ERROR = 0xFFFF;
        static final int INVALID_PARAMETER = 0, NOT_INITIATED = 1, INVALID_DEVICE = 2;

        /** One diagnostic test, by controller and channel. */
        static class DiagTest {
            int type, channel, device;
            boolean multiple, compare, stopOnError, aborted, stopped;
            long requested, executed, errors, lastError, miscompares, lastMiscompare;
            long readsDone, writeErrors, readErrors, lastWriteError, lastReadError;

            boolean running() {
                return !aborted && !stopped && executed < requested;
            }
        }

        static java.util.Map<Ctlr, java.util.Map<Integer, DiagTest>> tests = new java.util.HashMap<>();

        static String handle(Session s, Ctlr c, int op, String[] a) {
            switch (op) {
                case 40:
                    return extents(c, a[0]);
                case 41:
                    return lunMask(c, a[0], a[1]);
                case 42:
                    return diagnostics(c, a);
                default:
                    return null;
            }
        }

        static boolean idAt(byte[] record, int off, String idHex) {
            return record.length >= off + 16 && hex(java.util.Arrays.copyOfRange(record, off, off + 16)).equalsIgnoreCase(idHex);
        }

        /** The extent records (drive id at 0-15) of one drive. */
        static String extents(Ctlr c, String driveId) {
            List<Object> list = new ArrayList<Object>();
            for (byte[] r : c.objects.getOrDefault(EXTENT, new ArrayList<byte[]>())) {
                if (idAt(r, 0, driveId)) {
                    list.add(hex(r));
                }
            }
            return ok(list);
        }

        /** Rewrites the LUN record (id at 4-19) with the new unmasking list at its end; EI 1 for no such LUN. */
        static String lunMask(Ctlr c, String lunId, String mask) {
            List<byte[]> luns = c.objects.getOrDefault(LUN, new ArrayList<byte[]>());
            for (int i = 0; i < luns.size(); i++) {
                byte[] r = luns.get(i);
                if (idAt(r, 4, lunId) && r.length >= LUN_FIXED) {
                    int off = get(r, MASK_OFFSET, 2);
                    int end = off >= LUN_FIXED && off + get(r, MASK_LENGTH, 2) == r.length ? off : r.length;
                    byte[] text = mask.getBytes(StandardCharsets.UTF_8);
                    byte[] n = java.util.Arrays.copyOf(r, end + text.length);
                    System.arraycopy(text, 0, n, end, text.length);
                    put(n, MASK_OFFSET, 2, end);
                    put(n, MASK_LENGTH, 2, text.length);
                    luns.set(i, n);
                    log(c, "LUN " + lunId + " unmasking list set to \"" + mask + "\"");
                    return ok();
                }
            }
            return eiError(1);
        }

        static int get(byte[] b, int off, int len) {
            int v = 0;
            for (int i = len - 1; i >= 0; i--) {
                v = (v << 8) | (b[off + i] & 0xFF);
            }
            return v;
        }

        static void put(byte[] b, int off, int len, long v) {
            for (int i = 0; i < len; i++) {
                b[off + i] = (byte) (v >> (8 * i));
            }
        }

        static java.util.Set<Long> iterations(Ctlr c, int channel, String key) {
            java.util.Set<Long> set = new HashSet<Long>();
            for (String n : c.data.getProperty("diag." + channel + "." + key, "").split(",")) {
                if (!n.trim().isEmpty()) {
                    set.add(Long.parseLong(n.trim()));
                }
            }
            return set;
        }

        /**
         * Args: op (1 initiate, 2 abort, 3 progress), type (1 loopback, 2 echo, 9 WRITE/READ-BUFFER),
         * channel, device id, internal loopback, multiple, compare, stop on error, iterations,
         * payload size, payload. Reply: status at 4-5, additional status at 6-7, op at 9, and for
         * progress the counters from 20 (4-byte ones for a multiple WRITE/READ-BUFFER test).
         */
        static String diagnostics(Ctlr c, String[] a) {
            int op = Integer.parseInt(a[0]), type = Integer.parseInt(a[1]), channel = Integer.parseInt(a[2]);
            int device = Integer.parseInt(a[3]);
            java.util.Map<Integer, DiagTest> byChannel = tests.computeIfAbsent(c, x -> new java.util.HashMap<>());
            DiagTest t = byChannel.get(channel);
            if (op == 1) {
                String devices = c.data.getProperty("diag." + channel + ".devices");
                long count = Long.parseLong(a[8]);
                if ((type != 1 && type != 2 && type != 9) || devices == null || count < 1) {
                    return diagReply(op, PARAMETER_ERROR, INVALID_PARAMETER, null);
                }
                if (type == 9 && !java.util.Arrays.asList(devices.split(",")).contains(String.valueOf(device))) {
                    return diagReply(op, PARAMETER_ERROR, INVALID_DEVICE, null);
                }
                if (t != null && t.running()) {
                    return diagReply(op, BUSY, 0, null);
                }
                t = new DiagTest();
                t.type = type;
                t.channel = channel;
                t.device = type == 9 ? device : 0;
                t.multiple = type == 9 && a[5].equals("1");
                t.compare = a[6].equals("1");
                t.stopOnError = a[7].equals("1");
                t.requested = count;
                byChannel.put(channel, t);
                log(c, "diagnostic test " + type + (t.multiple ? " (multiple)" : "") + " started on channel " + channel
                        + ", " + count + " iterations");
                return diagReply(op, 0, 0, null);
            }
            if (op != 2 && op != 3) {
                return diagReply(op, PARAMETER_ERROR, INVALID_PARAMETER, null);
            }
            if (t == null || t.type != type || t.device != (type == 9 ? device : 0) || (op == 2 && !t.running())) {
                return diagReply(op, PARAMETER_ERROR, NOT_INITIATED, null);
            }
            if (op == 2) {
                t.aborted = true;
                log(c, "diagnostic test on channel " + channel + " aborted after " + t.executed + " iterations");
                return diagReply(op, 0, 0, null);
            }
            if (t.running()) {
                run(c, t);
            }
            int ad = t.running() ? 0 : (t.aborted ? 3 : 1) + (t.errors + t.miscompares > 0 ? 1 : 0);
            return diagReply(op, 0, ad, t);
        }

        /** Runs half the iterations left, rounded up. */
        static void run(Ctlr c, DiagTest t) {
            java.util.Set<Long> writeFail = iterations(c, t.channel, "errorAt");
            java.util.Set<Long> readFail = iterations(c, t.channel, "readErrorAt");
            java.util.Set<Long> miscompare = iterations(c, t.channel, "miscompareAt");
            long first = t.executed + 1;
            for (long n = (t.requested - t.executed + 1) / 2; n > 0 && !t.stopped; n--) {
                long i = ++t.executed;
                boolean error = true;
                if (writeFail.contains(i)) {
                    t.writeErrors++;
                    t.lastWriteError = i;
                } else {
                    t.readsDone++;
                    if (readFail.contains(i)) {
                        t.readErrors++;
                        t.lastReadError = i;
                    } else {
                        error = false;
                        if (t.compare && miscompare.contains(i)) {
                            t.miscompares++;
                            t.lastMiscompare = i;
                        }
                    }
                }
                if (error) {
                    t.errors++;
                    t.lastError = i;
                    t.stopped = t.stopOnError;
                }
            }
            log(c, "diagnostic test on channel " + t.channel + " ran iterations " + first + "-" + t.executed
                    + (t.stopped ? ", stopped on an IO error" : ""));
        }

        static String diagReply(int op, int status, int adstatus, DiagTest t) {
            byte[] r = new byte[68];
            put(r, 4, 2, status);
            put(r, 6, 2, adstatus);
            put(r, 9, 1, op);
            if (t != null && t.multiple) {
                long[] v = { t.requested, t.requested, t.executed, t.readsDone, t.writeErrors, t.readErrors,
                        t.lastWriteError, t.lastReadError };
                for (int i = 0; i < v.length; i++) {
                    put(r, 20 + 4 * i, 4, v[i]);
                }
            } else if (t != null) {
                long[] v = { t.requested, t.executed, t.errors, t.lastError, t.miscompares, t.lastMiscompare };
                for (int i = 0; i < v.length; i++) {
                    put(r, 20 + 8 * i, 8, v[i]);
                }
            }
            return ok(hex(r));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 58632;
        load(args.length > 1 ? args[1] : "stubs/agent.data");
        ServerSocket server = new ServerSocket(port);
        System.out.println("agent stand-in listening on port " + server.getLocalPort() + ", " + ctlrs.size() + " controller(s)");
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            Thread t = new Thread(new Session(socket));
            t.setDaemon(true);
            t.start();
        }
    }
}
