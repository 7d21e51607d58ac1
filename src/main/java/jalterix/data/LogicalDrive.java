/*
 * Wraps a type-12 controller record and reads its id and status bits from the fields that
 * LogicalDrive.def names.
 */
package jalterix.data;

import jalterix.Device;

/**
 * A logical drive of the controller (object type 12).
 */
public class LogicalDrive extends EIObject {

    public LogicalDrive(byte[] source, Device device) {
        super(source, 12, "LogicalDrive.def", device);
    }

    public int getId() {
        return getIntValue("ID");
    }

    /**
     * Bit 0 of StatusFlags marks a fatal failure and bit 1 a shutdown, so flags of 3 make both
     * tests true.
     */
    public boolean isFatalFail() {
        return (getIntValue("StatusFlags") & 1) != 0;
    }

    public boolean isShutdown() {
        return (getIntValue("StatusFlags") & 2) != 0;
    }
}
