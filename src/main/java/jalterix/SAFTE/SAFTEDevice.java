package jalterix.SAFTE;

/**
 * An enclosure reached through SAF-TE, the device a Led shows the state of.
 */
public class SAFTEDevice {
}
