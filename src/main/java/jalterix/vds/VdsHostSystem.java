package jalterix.vds;

/**
 * The host side of VDS: the owner of the host's HBA ports (VdsHbaPort).
 */
public class VdsHostSystem {
}
