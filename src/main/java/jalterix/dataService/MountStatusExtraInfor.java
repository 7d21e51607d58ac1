package jalterix.dataService;

import jalterix.Device;
import jalterix.data.EIObject;

import tool.Tool;

/**
 * The mount status extra information of a SAS. It may hold a check extra information block,
 * whose first two bytes carry the running operation (bits 5 up) and the next ones its progress.
 */
public class MountStatusExtraInfor extends EIObject {

    public CheckExtraInfor checkExtraInfor;

    public MountStatusExtraInfor(byte[] source, Device device) {
        super(source, 0, "dsMountStatusExtraInfor.def", device);
        int off = getIntValue("CheckExtraInforOffset");
        // An offset of 0 means there is no check block, and checkExtraInfor stays null.
        if (off != 0) {
            // At off sits a two-byte little-endian length. The block is that many bytes, starting
            // right after those two.
            checkExtraInfor = new CheckExtraInfor(getByteValue(off + 2, Tool.getInt(source, off, 2)));
        }
    }

    public static class CheckExtraInfor {
        private byte[] scei;

        CheckExtraInfor(byte[] scei) {
            this.scei = scei;
        }

        public byte[] getSCEI() {
            return scei;
        }
    }
}
