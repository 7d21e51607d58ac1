package jalterix.event;

/**
 * An event's header: state, severity, protocol version, the controller's event index, source and
 * time, and the serial and address of the controller it came from.
 */
public class EventTime {
    /**
     * These are public fields with no validation. The code that fills them decides their ranges.
     */
    public int state;
    public int severity;
    public int proMaj;
    public int proMin;
    public long controllerIndex;
    public int source;
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public long serial;
    public String ip;
}
