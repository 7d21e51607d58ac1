package jalterix.dataService;

import jalterix.Device;
import jalterix.data.EIObject;

/**
 * A block association set (object types 22, 34 for virtual volumes, 39 for virtual
 * snapshots): the set of tables that hold one volume's data in a SAS. Sizes are in MB.
 */
public class BAS extends EIObject {

    public BAS(byte[] source, int type, Device device) {
        super(source, type, "dsBAS.def", device);
    }

    public long getSASUid() {
        return getLongValue("SASUniqueID");
    }

    public long getMinVirtualVolSize() {
        return getLongValue("MinVirtualVolSize");
    }

    /**
     * The virtual volume (type 23) whose container this set is, named in hex by the set's
     * BASForVVCreateContainer attribute; null when it names none or cannot be read.
     */
    public BAT getOwnBATOfBASForVVCreateContainer() {
        try {
            // The hex is parsed unsigned, so "FFFFFFFFFFFFFFFF" matches a uid of -1; a refused
            // request, empty value or bad hex all end in the catch and return null.
            long uid = Long.parseUnsignedLong(device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[23]), 16);
            for (Object o : device.dataManager.getEIObjects(23)) {
                if (((BAT) o).getBATUid() == uid) {
                    return (BAT) o;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
