package jalterix;

import jalterix.data.EIObject;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;
import jalterix.data.RemoteMediaExtent;
import jalterix.dataService.BAS;
import jalterix.dataService.BAT;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.dataService.SMP;
import jalterix.dataService.SMS;
import jalterix.dataService.SpaceThresholdDes;
import jalterix.dataService.dataServiceCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Properties;

/**
 * One controller behind an agent. A Device from the agent's listing shares the listing
 * connection; a Device built with an address opens a connection of its own.
 */
public class Device {

    /** Product sets every device starts from. */
    public static Properties setsDef = new Properties();

    public long uid;
    public int deviceID;
    public boolean supportSnapshot = false;
    public DataManager dataManager = new DataManager();
    /** Generation number of the data-service attributes, as the controller last reported it. */
    public int DSAttrGenNum = 0;

    Agent agent;
    String modelName = "";
    /** The controller's own values (model, firmware, licence and feature values), by name. */
    Properties values = new Properties();
    int eiSpecVersion = 0;

    /** Loads the product sets into setsDef. */
    public static void initProperties() throws IOException {
        // The resource is looked up beside Device's package; if it is missing, load fails rather
        // than leaving setsDef empty.
        setsDef.load(Device.class.getResourceAsStream("product.sets"));
    }

    public Device(String ip, int port, long uid, int deviceID, byte version, boolean ssl, boolean ses, boolean notify) throws IOException {
        // The connection is built before this(...) because a constructor call must come first;
        // this Device alone uses that agent.
        this(new Agent(ip, port, version, ssl, ses, notify), uid, deviceID, "");
        // deviceUID can only be set once this(...) has returned.
        agent.deviceUID = uid;
    }

    /**
     * Used for devices from the agent's listing, which share that agent's connection.
     */
    Device(Agent agent, long uid, int deviceID, String modelName) {
        this.agent = agent;
        this.uid = uid;
        this.deviceID = deviceID;
        this.modelName = modelName;
    }

    /** A request to this controller. */
    public String[] request(int opcode, Object... args) throws AgentException, EIException {
        // deviceID goes with every request, so the agent routes it to this controller.
        return agent.request(opcode, deviceID, args);
    }

    /** The object records of the given type, decoded from hex. */
    public ArrayList<byte[]> getRecords(int type) throws AgentException, EIException {
        ArrayList<byte[]> records = new ArrayList<byte[]>();
        // Each reply string is one record in hex; an empty reply gives an empty list, and
        // odd-length or non-hex text makes parseHex throw.
        for (String hex : request(Agent.OP_GET_OBJECTS, type)) {
            records.add(HexFormat.of().parseHex(hex));
        }
        return records;
    }

    public Agent getAgent() {
        return agent;
    }

    public void close() {
        agent.close();
    }

    public long getUID() {
        return uid;
    }

    public String getModelName() {
        return modelName;
    }

    public String toString() {
        // The uid is shown unsigned in upper-case hex without leading zeros: 0x1a2b gives "1A2B".
        return modelName + " (uid " + Long.toHexString(uid).toUpperCase() + ", device " + deviceID + ")";
    }

    /** Logs this session in with the agent. */
    public void register() throws AgentException {
        agent.login();
    }

    // ---- controller values ----

    public void initControllerPagesData() throws AgentException {
        String[] pairs = agent.agentRequest(Agent.OP_GET_CONTROLLER, deviceID);
        // Cleared first so that values the controller no longer reports do not linger.
        values.clear();
        for (String pair : pairs) {
            // Only the first '=' splits, so a value may itself contain '='; every entry must
            // contain one.
            int eq = pair.indexOf('=');
            values.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // Keeps the previous model name when the reply has no "model" entry.
        modelName = values.getProperty("model", modelName);
        // Must follow the loop: it caches a value that was just reloaded.
        supportSnapshot = getBoolean("isSnapshotSupport");
    }

    /** A controller value by name, "" when the controller has none. */
    public String getValue(String name) {
        // The "" default makes getBoolean false and getInt 0 for a missing name.
        return values.getProperty(name, "");
    }

    boolean getBoolean(String name) {
        // Anything but "true" in any letter case reads as false.
        return Boolean.parseBoolean(getValue(name));
    }

    int getInt(String name) {
        try {
            // A missing or non-numeric value, such as "12a", reads as 0.
            return Integer.parseInt(getValue(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getEISpecVersion() {
        return getInt("EISpecVersion");
    }

    public void chkEIVersion(int version) {
        // Only this sets eiSpecVersion, which support371DataService reads; getEISpecVersion reads
        // the controller value instead.
        eiSpecVersion = version;
    }

    // ---- licence and feature values ----

    public boolean isESVA() { return getBoolean("isESVA"); }
    /**
     * Each reads the controller value of exactly the given name, "get" prefix included; false or 0
     * until initControllerPagesData has run.
     */
    public boolean isSnapshotSchedulingSupported() { return getBoolean("isSnapshotSchedulingSupported"); }
    public boolean isSnapshotSupport() { return getBoolean("isSnapshotSupport"); }
    public int getSnapshotExpireDay() { return getInt("getSnapshotExpireDay"); }
    public int maxSnapshotCountPerPool() { return getInt("maxSnapshotCountPerPool"); }
    public int maxSnapshotCountPerVolume() { return getInt("maxSnapshotCountPerVolume"); }
    public boolean isMultiSystemVirtualVolumeSupport() { return getBoolean("isMultiSystemVirtualVolumeSupport"); }
    public boolean isInSystemVirtualVolumeSupport() { return getBoolean("isInSystemVirtualVolumeSupport"); }
    public int getVirtualVolumeExpireDay() { return getInt("getVirtualVolumeExpireDay"); }
    public int maxScaleOutCount() { return getInt("maxScaleOutCount"); }
    public boolean isThinProvisionSupport() { return getBoolean("isThinProvisionSupport"); }
    public boolean isVolCopySupport() { return getBoolean("isVolCopySupport"); }
    public int maxVolCopyCountPerPool() { return getInt("maxVolCopyCountPerPool"); }
    public int maxVolCopyCountPerVolume() { return getInt("maxVolCopyCountPerVolume"); }
    public int getVolCopyMirrorExpireDay() { return getInt("getVolCopyMirrorExpireDay"); }
    public boolean isVolMirrorSupport() { return getBoolean("isVolMirrorSupport"); }
    public int maxVolMirrorCountPerPool() { return getInt("maxVolMirrorCountPerPool"); }
    public int maxVolMirrorCountPerVolume() { return getInt("maxVolMirrorCountPerVolume"); }
    public boolean isRemoteSyncSupport() { return getBoolean("isRemoteSyncSupport"); }
    public boolean isRemoteAsyncSupport() { return getBoolean("isRemoteAsyncSupport"); }
    public int maxRemoteSyncPairCountPerPool() { return getInt("maxRemoteSyncPairCountPerPool"); }
    public int maxRemoteSyncPairCountPerVolume() { return getInt("maxRemoteSyncPairCountPerVolume"); }
    public int maxRemoteAsyncPairCountPerPool() { return getInt("maxRemoteAsyncPairCountPerPool"); }
    public int maxRemoteAsyncPairCountPerVolume() { return getInt("maxRemoteAsyncPairCountPerVolume"); }
    public int getRemoteReplicationExpireDay() { return getInt("getRemoteReplicationExpireDay"); }

    // ---- actions ----

    public void forceLock(String password, int mode) throws AgentException {
        agent.forceLock(password, mode, deviceID);
    }

    public void unLock() throws AgentException {
        agent.agentRequest(Agent.OP_UNLOCK, deviceID);
    }

    public void miscMuteBeeper() throws AgentException {
        agent.agentRequest(Agent.OP_MUTE_BEEPER, deviceID);
    }

    /**
     * Mode 0 resets, 1 resets after a shutdown, 2 flushes the cache and resets, 3 shuts down,
     * 4 flushes the cache; returns the controller's state afterwards (3 once it is shut down).
     */
    public int miscResetShutdownController(int mode) throws AgentException, EIException {
        // The first reply field must be a number, or parseInt throws after the request has already
        // been carried out.
        return Integer.parseInt(request(Agent.OP_RESET_SHUTDOWN, mode)[0]);
    }

    /** Sets the password; the controller must be locked by this session. */
    public void setPassword(int mode, String password) throws AgentException {
        agent.agentRequest(Agent.OP_SET_PASSWORD, deviceID, mode, password);
    }

    // ---- SELECT's start-up ----

    public void initLDOpProperty(boolean refresh) {
    }

    public void initPeripheralDevice() {
    }

    public void initAllSAFTEDevices() {
    }

    public void initObjInterfaceIdentifierCode() {
    }

    public void getAllISCSIHostAttribute() {
    }

    // ---- controller configuration ----

    /** The controller's parameters by name, as last loaded or set. */
    public java.util.LinkedHashMap<String, String> parameters = new java.util.LinkedHashMap<String, String>();
    /** Host LUN mappings, channels and disks: one "name=value,name=value..." entry each. */
    public ArrayList<String> hostLuns = new ArrayList<String>();
    public ArrayList<String> channels = new ArrayList<String>();
    public ArrayList<String> disks = new ArrayList<String>();

    public void initAllChannels() throws AgentException, EIException {
        // Replaces the list on each call; nothing is merged with earlier results.
        channels = entries(Agent.OP_GET_CHANNELS);
    }

    public void initAllDisks() throws AgentException, EIException {
        disks = entries(Agent.OP_GET_DISKS);
    }

    /** Loads the settings an import restores: the parameters and the host LUN mappings. */
    public void initAllHostLuns() throws AgentException, EIException {
        // Cleared first so that dropped parameters vanish; the LinkedHashMap keeps the reply's
        // order.
        parameters.clear();
        for (String pair : request(Agent.OP_GET_PARAMETERS)) {
            int eq = pair.indexOf('=');
            parameters.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        hostLuns = entries(Agent.OP_GET_HOST_LUNS);
    }

    ArrayList<String> entries(int opcode) throws AgentException, EIException {
        // Copied because Arrays.asList gives a fixed-size list; callers may add to or remove from
        // the result.
        return new ArrayList<String>(java.util.Arrays.asList(request(opcode)));
    }

    public void setParameter(String name, String value) throws AgentException, EIException {
        request(Agent.OP_SET_PARAMETER, name, value);
        // Stored only after the controller accepted it; an exception leaves the map unchanged.
        parameters.put(name, value);
    }

    /** Replaces the controller's host LUN mappings with these. */
    public void setHostLuns(ArrayList<String> mappings) throws AgentException, EIException {
        // Each mapping becomes its own request argument.
        request(Agent.OP_SET_HOST_LUNS, mappings.toArray());
        // Keeps the caller's list itself, so the caller's later edits show here.
        hostLuns = mappings;
    }

    // ---- data services ----

    public void initAllLogicalDrives() throws AgentException, EIException {
        loadObjects(12);
    }

    public void initAllLogicalVolumes() throws AgentException, EIException {
        loadObjects(13);
    }

    /** Loads the media extents, remote extents, sets, tables and pairs, then the SASs (type 20). */
    public void initAllSASAndBASAndBAT() throws AgentException, EIException {
        // Types load one at a time in this order, the SASs (type 20) last.
        loadObjects(21, 41, 22, 34, 39, 23, 35, 36, 31, 32, 20);
    }

    private void loadObjects(int... types) throws AgentException, EIException {
        for (int type : types) {
            ArrayList<EIObject> list = new ArrayList<EIObject>();
            for (byte[] r : getRecords(type)) {
                switch (type) {
                    case 12: list.add(new LogicalDrive(r, this)); break;
                    case 13: list.add(new LogicalVolume(r, this)); break;
                    case 20: list.add(new SAS(r, this)); break;
                    case 21: list.add(new SASMediaExtent(r, this)); break;
                    case 31: list.add(new SMS(r, this)); break;
                    case 32: list.add(new SMP(r, this)); break;
                    case 41: list.add(new RemoteMediaExtent(r, this)); break;
                    // Building each BAT makes a controller request of its own.
                    case 23: case 35: case 36: list.add(new BAT(r, type, this)); break;
                    // Types 22, 34 and 39 land here, as would any type not listed.
                    default: list.add(new BAS(r, type, this));
                }
            }
            // Each type's list is stored as soon as it is read, so a failure midway leaves earlier
            // types new and later types as before.
            dataManager.setEIObjects(type, list);
        }
    }

    public LogicalDrive getLDObject(int id) {
        for (Object o : dataManager.getEIObjects(12)) {
            if (((LogicalDrive) o).getId() == id) {
                return (LogicalDrive) o;
            }
        }
        // null when no loaded drive has the id, including when type 12 was never loaded.
        return null;
    }

    public LogicalVolume getLVObject(int id) {
        for (Object o : dataManager.getEIObjects(13)) {
            if (((LogicalVolume) o).getId() == id) {
                return (LogicalVolume) o;
            }
        }
        return null;
    }

    public SASMediaExtent getSASMeObject(long uid) {
        for (Object o : dataManager.getEIObjects(21)) {
            if (((SASMediaExtent) o).getMediaExtentUid() == uid) {
                return (SASMediaExtent) o;
            }
        }
        return null;
    }

    public boolean supportMultipleAttributes() {
        return getBoolean("supportMultipleAttributes");
    }

    public boolean support371DataService() {
        // False until chkEIVersion has been given 371 or more.
        return eiSpecVersion >= 371;
    }

    public boolean supportTiering() {
        return getBoolean("supportTiering");
    }

    /** How many virtual volumes one pool may hold. */
    public int getMaxVolumeInAPool() {
        return getInt("maxVolumeInAPool");
    }

    static String uidHex(EIObject o) {
        // UniqueID as unsigned upper-case hex: -1 gives "FFFFFFFFFFFFFFFF".
        return Long.toHexString(o.getLongValue("UniqueID")).toUpperCase();
    }

    /**
     * An attribute request: it names the object by its data-service object code and unique id; the
     * reply starts with the object's attribute generation number, kept in DSAttrGenNum.
     */
    private String[] dsRequest(int opcode, EIObject o, Object... args) throws AgentException, EIException {
        // Any object that is not a SAS, media extent, BAS, BAT or SMS is sent as OBJ_SMP.
        int code = o instanceof SAS ? dataServiceCode.OBJ_SAS : o instanceof SASMediaExtent ? dataServiceCode.OBJ_ME
                : o instanceof BAS ? dataServiceCode.OBJ_BAS : o instanceof BAT ? dataServiceCode.OBJ_BAT
                : o instanceof SMS ? dataServiceCode.OBJ_SMS : dataServiceCode.OBJ_SMP;
        ArrayList<Object> all = new ArrayList<Object>();
        // Argument order: object code, unique id, then the caller's arguments.
        Collections.addAll(all, code, uidHex(o));
        Collections.addAll(all, args);
        String[] r = request(opcode, all.toArray());
        // Every attribute request, reads included, overwrites this; capture it right after the
        // read a later write depends on.
        DSAttrGenNum = Integer.parseInt(r[0]);
        return r;
    }

    /** The attribute's value ("" when unset; several values joined by ';'). */
    public String getDataServiceAttribute(EIObject o, String key) throws AgentException, EIException {
        // Index 1 because the generation number comes first.
        return dsRequest(Agent.OP_DS_GET_ATTRIBUTES, o, key)[1];
    }

    /** Several attributes in one request, by key. */
    public HashMap<String, String> getDataServiceAttribute(EIObject o, String[] keys) throws AgentException, EIException {
        // The cast passes each key as an argument of its own.
        String[] r = dsRequest(Agent.OP_DS_GET_ATTRIBUTES, o, (Object[]) keys);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            // Values follow the generation number in key order: keys [a, b] → reply [gen, va, vb].
            map.put(keys[i], r[i + 1]);
        }
        return map;
    }

    /**
     * def is used only for an absent key; a present "" is returned as it is.
     */
    public String getHashMapValue(HashMap<String, String> map, String key, String def) {
        String v = map.get(key);
        return v == null ? def : v;
    }

    /**
     * Each key's values joined by ';' under the key, and their ids joined by '/' under
     * key + ".idList"; DSAttrGenNum holds the object's generation number afterwards.
     */
    public HashMap<String, String> getDataServiceAttrNew(EIObject o, String[] keys) throws AgentException, EIException {
        String[] r = dsRequest(Agent.OP_DS_GET_ATTRIBUTE_VALUES, o, (Object[]) keys);
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            // Two reply fields per key: keys [a, b] → [gen, va, idsA, vb, idsB].
            map.put(keys[i], r[1 + 2 * i]);
            map.put(keys[i] + ".idList", r[2 + 2 * i]);
        }
        return map;
    }

    /** Sets the attribute to this one value. */
    public void setDataServiceObjectLabel(EIObject o, String key, String value) throws AgentException, EIException {
        dsRequest(Agent.OP_DS_SET_LABEL, o, key, value);
    }

    /**
     * Writes each value over the value of the same index in ids (id 0 adds it; an empty value
     * removes it). The controller refuses (EIException) when genNum is not the object's current
     * generation number.
     */
    public boolean setDataServiceAttrOneKeyMultiValue(EIObject o, String key, String[] values, int genNum, int[] ids) throws AgentException, EIException {
        ArrayList<Object> args = new ArrayList<Object>();
        Collections.addAll(args, key, genNum);
        // ids must be at least as long as values; pairs go out id first: values ["x"], ids [0] →
        // key, genNum, 0, "x".
        for (int i = 0; i < values.length; i++) {
            Collections.addAll(args, ids[i], values[i]);
        }
        dsRequest(Agent.OP_DS_SET_VALUES_BY_ID, o, args.toArray());
        // Always true when it returns; a refusal arrives as an exception.
        return true;
    }

    /**
     * Replaces the key's values with these (append: adds them to the present ones). The
     * controller refuses (EIException) when genNum is not the object's current generation number.
     */
    public boolean setDataServiceAttrOneKeyMultiValue(EIObject o, String key, String[] values, boolean append, int genNum) throws AgentException, EIException {
        ArrayList<Object> args = new ArrayList<Object>();
        // The append flag is sent as 1 or 0 after the key and generation number.
        Collections.addAll(args, key, genNum, append ? 1 : 0);
        Collections.addAll(args, (Object[]) values);
        dsRequest(Agent.OP_DS_SET_VALUES, o, args.toArray());
        return true;
    }

    /**
     * Brings a SAS online (flag 1), recovers it (256) or clears its suspect data (512); the SAS
     * takes the record the controller reports afterwards.
     */
    public void setSAS_Online_Recover_ClearSuspectData(SAS sas, int page, int flag, int option) throws AgentException, EIException {
        // The first reply field is the SAS's new record in hex; it replaces source before
        // mapping(false) is called.
        sas.source = HexFormat.of().parseHex(request(Agent.OP_DS_SAS_STATE, uidHex(sas), page, flag, option)[0]);
        sas.mapping(false);
    }

    /** Deletes the SAS on the controller, then drops it and its media extents from dataManager. */
    public void deleteSAS(SAS sas) throws AgentException, EIException {
        request(Agent.OP_DS_DELETE_SAS, uidHex(sas));
        // Local lists change only after the controller has deleted the SAS; the extents are
        // dropped first.
        dataManager.getEIObjects(21).removeAll(sas.getBelongMediaExtent());
        dataManager.getEIObjects(20).remove(sas);
    }

    /** The SAS's space thresholds, from its SASSpaceUtilThresholds attribute (hex bytes). */
    public SpaceThresholdDes getSpaceThreadHold(SAS sas) throws AgentException, EIException {
        byte[] b = HexFormat.of().parseHex(getDataServiceAttribute(sas, dataServiceCode.DataService_Key_SAS_Space_Util_Thresholds));
        // An empty attribute parses to no bytes and gives SpaceThresholdDes(0).
        return b.length == 0 ? new SpaceThresholdDes(0) : new SpaceThresholdDes(b);
    }

    // ---- VDS and diagnostics ----

    /**
     * One IO channel diagnostic request (op 1 initiate, 2 abort, 3 progress). The reply's bytes
     * are copied into out, cut at its length: status at 4-5, additional status at 6-7, the op
     * code at 9 and the counters from 20.
     */
    public void ioChannelDiagnostics(int op, int type, int channel, int deviceId, int internalLoopback, int multiple, int compareData,
            int stopOnError, long iterationCount, int payloadSize, long payloadData, byte[] out)
            throws AgentException, EIException {
        byte[] reply = HexFormat.of().parseHex(request(Agent.OP_IO_CHANNEL_DIAGNOSTICS, op, type, channel, deviceId, internalLoopback,
                multiple, compareData, stopOnError, iterationCount, payloadSize, payloadData)[0]);
        // A reply longer than out is cut; a shorter one leaves the rest of out as it was.
        System.arraycopy(reply, 0, out, 0, Math.min(out.length, reply.length));
    }
}
