package jalterix.dataService;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.EIObject;

/**
 * A split mirror pair (object type 32): a volume copy or mirror from a split mirror set.
 */
public class SMP extends EIObject {

    private String virtualPairAttribute;

    /** Reads the pair's VirtualSMP attribute from the controller. */
    public SMP(byte[] source, Device device) throws AgentException, EIException {
        super(source, 32, "dsSMP.def", device);
        // The attribute is fetched from the controller during construction, so building an SMP can
        // throw AgentException or EIException.
        virtualPairAttribute = device.getDataServiceAttribute(this, dataServiceCode.virtualObjAttribute[9]);
    }

    public long getSASUid() {
        return getLongValue("SASUniqueID");
    }

    /** The source set (type 31), null when the device holds none of that id. */
    public SMS getSrcSMS() {
        // This is a linear scan over every type-31 object, and the first match wins. An entry in
        // that list that is not an SMS throws ClassCastException.
        long uid = getLongValue("SourceSMSUniqueID");
        for (Object o : device.dataManager.getEIObjects(31)) {
            if (((SMS) o).getLongValue("UniqueID") == uid) {
                return (SMS) o;
            }
        }
        return null;
    }

    public String getVirtualPairAttribute() {
        return virtualPairAttribute;
    }

    public boolean isVolumeCopy() {
        // PairFlags bits are independent: 1 is copy, 2 is mirror, 4 is async. More than one of
        // them can be set at once.
        return (getIntValue("PairFlags") & 1) != 0;
    }

    public boolean isVolumeMirror() {
        return (getIntValue("PairFlags") & 2) != 0;
    }

    public boolean isAsyncVolPair() {
        return (getIntValue("PairFlags") & 4) != 0;
    }
}
