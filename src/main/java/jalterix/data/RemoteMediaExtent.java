package jalterix.data;

import jalterix.Device;

/**
 * A media extent that another system provides (object type 41).
 */
public class RemoteMediaExtent extends EIObject {

    public RemoteMediaExtent(byte[] source, Device device) {
        // Type 41 is the list that loadObjects stores these objects under.
        super(source, 41, "RemoteMediaExtent.def", device);
    }

    /** The id of the data-service volume behind the extent; a local media extent names it as its logical media. */
    public long getDataServiceVolumeID() {
        return getLongValue("DataServiceVolumeID");
    }
}
