package jalterix.dataService;

import jalterix.Device;
import jalterix.data.EIObject;

/**
 * A split mirror set (object type 31): the source side of volume pairs.
 */
public class SMS extends EIObject {

    public SMS(byte[] source, Device device) {
        super(source, 31, "dsSMS.def", device);
    }

    public long getSASUid() {
        return getLongValue("SASUniqueID");
    }

    /** The source volume (type 23), null when the device holds none of that id. */
    public BAT getSrcBAT() {
        long uid = getLongValue("SourceBATUniqueID");
        // This is a linear scan over every type-23 object, and the first match wins. An entry that
        // is not a BAT throws ClassCastException.
        for (Object o : device.dataManager.getEIObjects(23)) {
            if (((BAT) o).getBATUid() == uid) {
                return (BAT) o;
            }
        }
        return null;
    }
}
