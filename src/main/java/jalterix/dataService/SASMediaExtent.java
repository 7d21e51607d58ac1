package jalterix.dataService;

import jalterix.Device;
import jalterix.data.EIObject;

/**
 * A media extent of a section allocation system (object type 21): a partition of a logical
 * drive or volume that gives the pool its space. Sizes are in MB.
 */
public class SASMediaExtent extends EIObject {

    public SASMediaExtent(byte[] source, Device device) {
        super(source, 21, "dsSASMediaExtent.def", device);
    }

    public long getMediaExtentUid() {
        return getLongValue("UniqueID");
    }

    public long getSASUid() {
        return getLongValue("SASUniqueID");
    }

    public int getLdLvId() {
        return getIntValue("LdLvID");
    }

    /** The LD/LV id in upper-case hex. */
    public String getLdLvIdString() {
        // Example: id 0x1a2b gives "1A2B". A negative id gives eight digits in two's complement,
        // so -1 gives "FFFFFFFF".
        return Integer.toHexString(getLdLvId()).toUpperCase();
    }

    public int getPartitionIndex() {
        return getIntValue("PartitionIndex");
    }

    public int getPartitionTag() {
        return getIntValue("PartitionTag");
    }

    public long getLogicalMediaID() {
        return getLongValue("LogicalMediaID");
    }

    public long getMediaExtentSize() {
        return getLongValue("MediaExtentSize");
    }

    public long getAvailableSize() {
        return getLongValue("AvailableSize");
    }

    /** An operation (creating, deleting or migrating) runs on the extent. */
    public boolean isInProgress() {
        // Any nonzero Operation counts as in progress. A value other than 1, 2 or 3 makes this
        // true while isCreating, isDeleting and isMigrating are all false.
        return getIntValue("Operation") != 0;
    }

    public boolean isCreating() {
        return getIntValue("Operation") == 1;
    }

    public boolean isDeleting() {
        return getIntValue("Operation") == 2;
    }

    public boolean isMigrating() {
        return getIntValue("Operation") == 3;
    }
}
