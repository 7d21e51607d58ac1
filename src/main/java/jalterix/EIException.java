package jalterix;

/**
 * The controller refused a request (reply "EI status").
 */
public class EIException extends Exception {

    public int status;

    /**
     * Only controller refusals; agent refusals and connection failures are AgentException.
     */
    public EIException(int status) {
        super("controller error: status " + status);
        this.status = status;
    }
}
