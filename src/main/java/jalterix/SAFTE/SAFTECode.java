package jalterix.SAFTE;

/**
 * SAF-TE codes.
 */
public class SAFTECode {

    /** Element-type names, indexed by the element (LED) type, in SAF-TE's configuration order. */
    public static final String[] SAFTESTRING = { "Fan", "Power Supply", "Device Slot", "Door Lock",
            "Temperature Sensor", "Speaker", "Thermostat" };
}
