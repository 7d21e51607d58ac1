/*
 * Connects a socket at construction, optionally layers TLS over it, then serves synchronized
 * one-line request and reply exchanges. request builds the line, turns the reply's first word into
 * values or one of two exception types, and maps socket failures to AgentException statuses.
 * agentRequest folds controller errors into AgentException for login, listing and locking.
 * getAllComm turns the listing reply into Device objects bound to this agent.
 */
package jalterix;

import jalterix.event.EventHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import tool.Ipv6Tool;

/**
 * One TCP connection to a controller's management agent. A request is one line
 * "opcode deviceID args..." and the reply one line: "OK values...", "AGENT opcode status"
 * (AgentException) or "EI status" (EIException). Every argument and value is percent-encoded
 * (UTF-8); byte records travel as hex.
 */
public class Agent {

    // Opcodes; the stand-in in stubs/ lists the same table.
    public static final int OP_LOGIN = 1;
    public static final int OP_GET_ALL_COMM = 2;
    public static final int OP_GET_CONTROLLER = 3;
    public static final int OP_GET_OBJECTS = 4;
    // Controller configuration (10-19)
    public static final int OP_GET_PARAMETERS = 10;
    public static final int OP_SET_PARAMETER = 11;
    public static final int OP_GET_HOST_LUNS = 12;
    public static final int OP_SET_HOST_LUNS = 13;
    public static final int OP_GET_CHANNELS = 14;
    public static final int OP_GET_DISKS = 15;
    // Data services (20-39)
    public static final int OP_DS_GET_ATTRIBUTES = 20;
    public static final int OP_DS_GET_ATTRIBUTE_VALUES = 21;
    public static final int OP_DS_SET_LABEL = 22;
    public static final int OP_DS_SET_VALUES = 23;
    public static final int OP_DS_SET_VALUES_BY_ID = 24;
    public static final int OP_DS_SAS_STATE = 25;
    public static final int OP_DS_DELETE_SAS = 26;
    public static final int OP_DS_MIGRATION_PAUSE = 27;
    // VDS and diagnostics (40-49)
    public static final int OP_VDS_GET_DRIVE_EXTENTS = 40;
    public static final int OP_VDS_SET_LUN_MASK = 41;
    public static final int OP_IO_CHANNEL_DIAGNOSTICS = 42;
    public static final int OP_SET_PASSWORD = 54;
    public static final int OP_LOCK = 58;
    public static final int OP_UNLOCK = 59;
    public static final int OP_MUTE_BEEPER = 60;
    public static final int OP_RESET_SHUTDOWN = 61;

    /**
     * Used in milliseconds for the connect and the TLS handshake, and passed to Ipv6Tool when
     * choosing the address; reads afterwards get their own 30-second limit.
     */
    static final int CONNECT_TIMEOUT = 3000;

    public String ip;
    public int port;
    public boolean useSSL;
    public boolean IO_CANCEL = false;
    /** The controllers the agent listed, filled by getAllComm. */
    public ArrayList<Device> devices = new ArrayList<Device>();
    public EventHandler evtParsing = new EventHandler();
    /** UID of the controller this connection was opened for, 0 for a listing connection. */
    long deviceUID = 0;

    private Socket socket;
    private BufferedReader in;
    private Writer out;

    public Agent(String ip, int port, byte version, boolean ssl, boolean ses, boolean notify) throws IOException {
        this.ip = ip;
        this.port = port;
        this.useSSL = ssl;
        socket = new Socket();
        // With SSL, the TLS socket wraps this already connected socket; autoClose true means
        // closing the TLS socket also closes the plain one.
        socket.connect(new InetSocketAddress(Ipv6Tool.getConnectIp(ip, port, CONNECT_TIMEOUT), port), CONNECT_TIMEOUT);
        if (ssl) {
            SSLSocket ssls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, ip, port, true);
            // This 3-second limit covers only the handshake; setIOTimeout(30) below replaces it on
            // the final socket.
            ssls.setSoTimeout(CONNECT_TIMEOUT);
            ssls.startHandshake();
            socket = ssls;
        }
        setIOTimeout(30);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /**
     * Sends one request and returns the reply's values, decoded.
     */
    public synchronized String[] request(int opcode, int deviceID, Object... args) throws AgentException, EIException {
        // Opcode 10 on device 2 with args "a b" and 5 is sent as "10 2 a+b 5": URLEncoder turns
        // the space into '+', so no argument can split the line.
        StringBuilder line = new StringBuilder().append(opcode).append(' ').append(deviceID);
        for (Object arg : args) {
            line.append(' ').append(URLEncoder.encode(String.valueOf(arg), StandardCharsets.UTF_8));
        }
        String reply;
        try {
            out.write(line.append('\n').toString());
            out.flush();
            // Reading right after writing, under the method's lock, pairs each reply with its
            // request; a second thread waits instead of taking another's reply.
            reply = in.readLine();
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is an IOException but not a SocketException, so without its
            // own catch a read timeout would be reported as IO_ERROR.
            throw new AgentException(opcode, AgentException.TIMEOUT);
        } catch (SocketException e) {
            throw new AgentException(opcode, AgentException.CLOSED);
        } catch (IOException e) {
            throw new AgentException(opcode, AgentException.IO_ERROR);
        }
        // A null line means the agent ended the stream, reported the same as a socket error.
        if (reply == null) {
            throw new AgentException(opcode, AgentException.CLOSED);
        }
        // The -1 limit keeps trailing empty fields, so "OK a " yields the values "a" and "", and a
        // bare "OK" yields none.
        String[] words = reply.split(" ", -1);
        if (words[0].equals("AGENT")) {
            // An AGENT reply supplies its own opcode rather than the request's; missing or
            // non-numeric fields raise a runtime exception from indexing or parseInt.
            throw new AgentException(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
        }
        if (words[0].equals("EI")) {
            throw new EIException(Integer.parseInt(words[1]));
        }
        // Any other first word, including that of an empty line, counts as an I/O error.
        if (!words[0].equals("OK")) {
            throw new AgentException(opcode, AgentException.IO_ERROR);
        }
        String[] values = new String[words.length - 1];
        for (int i = 0; i < values.length; i++) {
            // Decoding reverses the request's encoding, turning '+' back into a space.
            values[i] = URLDecoder.decode(words[i + 1], StandardCharsets.UTF_8);
        }
        return values;
    }

    /**
     * A request whose controller error is reported as an AgentException of the same status.
     */
    String[] agentRequest(int opcode, int deviceID, Object... args) throws AgentException {
        try {
            return request(opcode, deviceID, args);
        } catch (EIException e) {
            // The controller's status is kept and the request's opcode attached, so login,
            // getAllComm and forceLock callers handle one exception type.
            throw new AgentException(opcode, e.status);
        }
    }

    public void login() throws AgentException {
        agentRequest(OP_LOGIN, 0);
    }

    /**
     * Lists the agent's controllers into devices: per controller its uid (hex), device id and
     * model name.
     */
    public void getAllComm() throws AgentException {
        String[] values = agentRequest(OP_GET_ALL_COMM, 0);
        devices.clear();
        // Values come in triples and a trailing partial triple is dropped: seven values give two
        // devices. A failed request leaves the old list, while a parse failure midway leaves it
        // partly filled.
        for (int i = 0; i + 2 < values.length; i += 3) {
            devices.add(new Device(this, Long.parseLong(values[i], 16), Integer.parseInt(values[i + 1]), values[i + 2]));
        }
    }

    public void forceLock(String password, int mode, int deviceID) throws AgentException {
        // A null password goes out as an empty argument: forceLock(null, 1, 3) sends "58 3  1".
        agentRequest(OP_LOCK, deviceID, password == null ? "" : password, mode);
    }

    /** Sets the read timeout, in seconds. */
    public void setIOTimeout(int seconds) {
        try {
            // Seconds become milliseconds, so 30 gives a 30000 ms read limit and 0 means no limit;
            // a failure to set it is ignored.
            socket.setSoTimeout(seconds * 1000);
        } catch (SocketException e) {
        }
    }

    public String getIP() {
        return ip;
    }

    public long getDeviceUID() {
        return deviceUID;
    }

    public void close() {
        try {
            // close is not synchronized, so it can run while another thread holds request's lock;
            // errors from closing are ignored.
            socket.close();
        } catch (Exception e) {
        }
    }
}
