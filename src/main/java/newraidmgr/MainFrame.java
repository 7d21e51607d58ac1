package newraidmgr;

import com.lib.xmlobject.InfoTreePanel;

import jalterix.Agent;
import jalterix.AgentException;
import jalterix.Device;

import java.awt.Color;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The frame that shows one controller's configuration in an InfoTreePanel.
 *
 *   MainFrame ADDRESS[:PORT] [PASSWORD]      (port 58632 by default)
 *
 * opens the agent's first controller. A password the controller refuses gives user level 2, which
 * shows the configuration but offers no restore.
 */
public class MainFrame extends JFrame {

    public static Color mainBackground = Color.white;
    public static Color mainForeground = Color.black;
    public static Color selectedBackground = new Color(0x33, 0x66, 0x99);
    public static Color selectedForeground = Color.white;

    /**
     * The value is 0 unless main sets 2 after the password check fails.
     */
    public int UserLevel = 0;
    Device device;
    Properties labels = new Properties();

    public MainFrame(Device device) throws IOException {
        this.device = device;
        // A missing resource gives a null stream, and Properties.load then throws
        // NullPointerException.
        labels.load(MainFrame.class.getResourceAsStream("MainFrame.properties"));
        setTitle(device.toString());
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().add(new InfoTreePanel(this));
        setSize(640, 480);
    }

    public Device getCurrentDevice() {
        return device;
    }

    /** A label by key, the key itself when the resource has none. */
    public String getProperty(String key) {
        // A missing label shows its key, so untranslated entries still show some text.
        return labels.getProperty(key, key);
    }

    /** A product set (Device.setsDef) by key, "" when unset. */
    public String getSets(String key) {
        return Device.setsDef.getProperty(key, "");
    }

    /** This frame shows every popup item the sets and the user level allow. */
    public boolean isKeyShowSupport() {
        return true;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: MainFrame ADDRESS[:PORT] [PASSWORD]");
            // Exit status 3 means the address argument is missing.
            System.exit(3);
        }
        String ip = args[0];
        int port = 58632;
        int colon = ip.lastIndexOf(':');
        // The port is split off only when there is exactly one colon and it is not the first
        // character. An address with more colons, such as an IPv6 one, is taken whole and keeps
        // the default port.
        if (colon > 0 && ip.indexOf(':') == colon) {
            // A non-numeric port throws NumberFormatException and ends main.
            port = Integer.parseInt(ip.substring(colon + 1));
            ip = ip.substring(0, colon);
        }
        try {
            // A failure here is ignored and startup goes on.
            Device.initProperties();
        } catch (Exception e) {
        }
        Agent agent = new Agent(ip, port, (byte) 4, false, true, true);
        agent.login();
        agent.getAllComm();
        // The agent's first listed controller is used. An empty list throws here.
        Device listed = agent.devices.get(0);
        // A separate Device is built from the listed uid and id. The listing agent is closed once
        // the checks below are done.
        Device device = new Device(ip, port, listed.uid, listed.deviceID, (byte) 4, false, true, true);
        device.initControllerPagesData();
        device.chkEIVersion(device.getEISpecVersion());
        device.initAllChannels();
        device.initAllDisks();
        device.initAllLogicalDrives();
        device.initAllLogicalVolumes();
        device.initAllHostLuns();
        device.register();
        int level = 0;
        try {
            // Locking with the given password (empty when none) and unlocking at once serves only
            // as a password check.
            device.forceLock(args.length > 1 ? args[1] : "", 0);
            device.unLock();
        } catch (AgentException e) {
            // Any AgentException, not only a refused password, lowers the level to 2.
            level = 2;
        }
        agent.close();
        // This is a final copy so the lambda can capture it.
        final int userLevel = level;
        // The frame is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                MainFrame frame = new MainFrame(device);
                frame.UserLevel = userLevel;
                frame.setVisible(true);
            } catch (IOException e) {
                // A missing label resource prints the trace and no frame opens.
                e.printStackTrace();
            }
        });
    }
}
