package jalterix.vds;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.VdsDrive;
import jalterix.data.VdsExtent;
import jalterix.data.VdsLun;

import java.util.HexFormat;

/**
 * The controller seen as a VDS subsystem: its drives' extents and its LUNs' masks.
 */
public class VdsSystem {

    public Device device;

    public VdsSystem(Device device) {
        this.device = device;
    }

    /** Replaces the drive's extents with the ones the controller reports for it. */
    public void setDriveExtent(VdsDrive drive) throws AgentException, VdsException {
        String[] records = request(Agent.OP_VDS_GET_DRIVE_EXTENTS, hex(drive.getID()));
        // The request runs before the clear, so a refused request leaves the old extents in place.
        drive.extents.clear();
        for (int i = 0; i < records.length; i++) {
            // Each record is hex text, and i is the extent's position in the reply. Odd-length or
            // non-hex text throws IllegalArgumentException.
            drive.extents.add(new VdsExtent(HexFormat.of().parseHex(records[i]), this, drive, i));
        }
    }

    /** Sets the LUN's unmasking list on the controller. */
    public void setLunMask(VdsLun lun, String mask) throws AgentException, VdsException {
        request(Agent.OP_VDS_SET_LUN_MASK, hex(lun.getID()), mask);
    }

    private String[] request(int opcode, Object... args) throws AgentException, VdsException {
        try {
            return device.request(opcode, args);
        } catch (EIException e) {
            // Only EIException is turned into VdsException, and only its status is kept.
            // AgentException passes through unchanged.
            throw new VdsException(e.status);
        }
    }

    static String hex(byte[] b) {
        // Upper case with no separators: bytes 0x0A, 0xFF give "0AFF".
        return HexFormat.of().withUpperCase().formatHex(b);
    }
}
