package jalterix;

/**
 * The agent refused a request (reply "AGENT opcode status"), or the connection failed:
 * status 900 closed, 901 timed out, 902 other I/O error.
 */
public class AgentException extends Exception {

    /**
     * Statuses reported when the connection failed rather than the agent replying; status then
     * holds one of these.
     */
    public static final int CLOSED = 900;
    public static final int TIMEOUT = 901;
    public static final int IO_ERROR = 902;

    public int opcode;
    public int status;

    /**
     * The message carries both numbers, so a logged exception shows the request type and the
     * refusal.
     */
    public AgentException(int opcode, int status) {
        super("agent error: opcode " + opcode + ", status " + status);
        this.opcode = opcode;
        this.status = status;
    }
}
