package jalterix.dataService;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;

import java.util.HashMap;
import java.util.HexFormat;

/**
 * A block association table (object types 23, 35 for virtual volumes, 36 for virtual
 * snapshots): a volume or a snapshot image whose data a SAS holds. Sizes are in MB.
 */
public class BAT extends EIObject {

    private String virtualVolumeAttribute;
    private String partitionIndexAttribute;

    /** Reads the table's VirtualVolumeBAT and VLvPartitionIndex attributes from the controller. */
    public BAT(byte[] source, int type, Device device) throws AgentException, EIException {
        super(source, type, "dsBAT.def", device);
        String vlvPartitionIndex = dataServiceCode.EonstorDSAttribute.VLvPartitionIndex.getAttributeKey();
        // One controller request per table: a refusal fails construction and stops the load of its
        // type.
        HashMap<String, String> map = device.getDataServiceAttribute(this,
                new String[] { dataServiceCode.virtualObjAttribute[6], vlvPartitionIndex });
        // A key missing from the reply reads as "".
        virtualVolumeAttribute = device.getHashMapValue(map, dataServiceCode.virtualObjAttribute[6], "");
        partitionIndexAttribute = device.getHashMapValue(map, vlvPartitionIndex, "");
    }

    public long getBATUid() {
        return getLongValue("UniqueID");
    }

    public long getSASUid() {
        return getLongValue("SASUniqueID");
    }

    /** The SAS (type 20) that holds this table's data, null when the device has none of that id. */
    public SAS getOwnSAS() {
        for (Object o : device.dataManager.getEIObjects(20)) {
            if (((SAS) o).getSASUid() == getSASUid()) {
                return (SAS) o;
            }
        }
        return null;
    }

    /** The SAS built on this table: the one with a media extent whose logical media is this table; or null. */
    public SAS getBelongSAS() {
        for (Object me : device.dataManager.getEIObjects(21)) {
            // The first extent whose logical media is this table and whose SAS is loaded decides
            // the result.
            if (((SASMediaExtent) me).getLogicalMediaID() == getBATUid()) {
                for (Object o : device.dataManager.getEIObjects(20)) {
                    if (((SAS) o).getSASUid() == ((SASMediaExtent) me).getSASUid()) {
                        return (SAS) o;
                    }
                }
            }
        }
        return null;
    }

    /** The set (type 22) this table belongs to, or null. */
    public BAS getOwnBAS() {
        long uid = getLongValue("BASUniqueID");
        for (Object o : device.dataManager.getEIObjects(22)) {
            if (((BAS) o).getLongValue("UniqueID") == uid) {
                return (BAS) o;
            }
        }
        return null;
    }

    /** A virtual volume carries the VirtualVolumeBAT attribute. */
    public boolean isVirtualVolume() {
        // Any non-empty attribute value counts, whatever it says.
        return virtualVolumeAttribute.length() > 0;
    }

    public long getSize() {
        return getLongValue("Size");
    }

    public long getBATUsedSize() {
        return getLongValue("UsedSize");
    }

    /** The space a virtual volume uses; 0 for a table that is no virtual volume. */
    public long getVVUsedSize() {
        return isVirtualVolume() ? getBATUsedSize() : 0;
    }

    /** When the table was activated, in seconds; 0 while it is not. */
    public long getActActualTime() {
        return getLongValue("ActivationActualTime");
    }

    /** How many activated tables (snapshot images) the volume has. */
    public int getActivedBATCount() {
        return getIntValue("ActivatedBATCount");
    }

    public String getVirtualLVPartitionIndexAttribute() {
        return partitionIndexAttribute;
    }

    /** The partition index as a number; 0 when the attribute is missing or no number. */
    public int getVirtualLVPartitionIndexValue() {
        try {
            // "" or non-numeric text gives 0, the same as partition 0.
            return Integer.parseInt(partitionIndexAttribute);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isDataTieredMigrationInProgress() {
        // Bit 0 of StatusFlags is migration in progress and bit 1 is paused.
        return (getIntValue("StatusFlags") & 1) != 0;
    }

    public boolean isTieredMigrationPaused() {
        return (getIntValue("StatusFlags") & 2) != 0;
    }

    /** Pauses (true) or resumes the volume's tiered data migration; false when the controller refuses. */
    public boolean setMigrationPause(boolean isSet) {
        try {
            // The reply record replaces source, so StatusFlags reads show the new state; a refusal
            // leaves source as it was. The uid is sent in the form uidHex uses.
            source = HexFormat.of().parseHex(device.request(Agent.OP_DS_MIGRATION_PAUSE,
                    Long.toHexString(getBATUid()).toUpperCase(), isSet ? 1 : 0)[0]);
            return true;
        } catch (AgentException e) {
            return false;
        } catch (EIException e) {
            return false;
        }
    }
}
