/*
 * Wraps a type-13 controller record and reads its id and status bits from the fields that
 * LogicalVolume.def names.
 */
package jalterix.data;

import jalterix.Device;

/**
 * A logical volume of the controller (object type 13).
 */
public class LogicalVolume extends EIObject {

    public LogicalVolume(byte[] source, Device device) {
        super(source, 13, "LogicalVolume.def", device);
    }

    public int getId() {
        return getIntValue("ID");
    }

    /**
     * Bit 0 of StatusFlags marks a fatal failure and bit 1 a shutdown, so flags of 2 report only a
     * shutdown.
     */
    public boolean isFatalFail() {
        return (getIntValue("StatusFlags") & 1) != 0;
    }

    public boolean isShutdown() {
        return (getIntValue("StatusFlags") & 2) != 0;
    }
}
