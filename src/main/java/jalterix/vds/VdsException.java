package jalterix.vds;

/**
 * A VDS request the controller refused; status is the controller's status.
 */
public class VdsException extends Exception {

    /**
     * This is the controller's status carried over from the EIException that VdsSystem caught.
     */
    public int status;

    public VdsException(int status) {
        super("VDS request refused, status " + status);
        this.status = status;
    }
}
