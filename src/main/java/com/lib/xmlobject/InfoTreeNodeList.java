/*
 * Builds a Swing tree of CfgInfoObject nodes from one Device's loaded data, then walks that same
 * tree recursively to write indented text or an XML document. It also parses an XML file with DOM
 * and pushes the allowed settings back through the device. initTreeData must run before either
 * output method, since both only read what hangs under rootNode. The XML output and the import
 * both turn tag keys into tag names through the same property map.
 */
package com.lib.xmlobject;

import jalterix.Device;
import jalterix.data.LogicalDrive;
import jalterix.data.LogicalVolume;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import newraidmgr.MainFrame;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import tool.UnicodeProperties;

/**
 * Fills a controller's configuration tree under its root node, writes the tree as text or XML,
 * and applies an XML configuration file to the controller. The parameters and the host LUN
 * mappings are the settings an import restores, those that firmware.support.def sets to true.
 */
public class InfoTreeNodeList {

    public enum SWType { Unknown }

    Device device;
    DefaultMutableTreeNode rootNode;
    Properties sets;
    /** XML tag names by key (XMLTag.sets). */
    UnicodeProperties property;
    /** The settings an import may restore (firmware.support.def). */
    UnicodeProperties fwDef;
    SWType swType;

    public InfoTreeNodeList(MainFrame parent, DefaultMutableTreeNode rootNode, SWType swType) throws IOException {
        // The device is the one the frame reports as current at construction; the list keeps it
        // even if the frame's selection changes later.
        this(parent.getCurrentDevice(), rootNode, Device.setsDef, load("XMLTag.sets"), load("firmware.support.def"), swType);
    }

    public InfoTreeNodeList(Device device, DefaultMutableTreeNode rootNode, Properties sets, UnicodeProperties property, UnicodeProperties fwDef, SWType swType) {
        this.device = device;
        this.rootNode = rootNode;
        this.sets = sets;
        this.property = property;
        this.fwDef = fwDef;
        this.swType = swType;
    }

    static UnicodeProperties load(String name) throws IOException {
        UnicodeProperties p = new UnicodeProperties();
        // The name is appended to a fixed classpath folder, so "XMLTag.sets" resolves to
        // /com/lib/raidcmd/XMLTag.sets.
        p.load(InfoTreeNodeList.class.getResourceAsStream("/com/lib/raidcmd/" + name));
        return p;
    }

    /** Rebuilds the tree under the root from what the device loaded. */
    public void initTreeData() {
        // Clearing first makes a second call replace the sections rather than append a duplicate
        // set after them.
        rootNode.removeAllChildren();
        DefaultMutableTreeNode node = add(rootNode, "", "Controller Parameters", "XML_TAG_Parameters");
        for (Map.Entry<String, String> p : device.parameters.entrySet()) {
            // The map key becomes the label and the map value the node's value, so a parameter X
            // with value 3 shows as "X: 3" through CfgInfoObject.toString.
            add(node, p.getValue(), p.getKey(), "XML_TAG_Parameter");
        }
        addEntries("Host LUN Mappings", "HostLunSetting", "Host LUN", "HostLun", device.hostLuns);
        addEntries("Channels", "Channels", "Channel", "Channel", device.channels);
        addEntries("Disks", "Disks", "Disk", "Disk", device.disks);
        ArrayList<String> lds = new ArrayList<String>();
        // Type 12 objects are read as logical drives and type 13 as logical volumes; each becomes
        // one state string, not a subtree.
        for (Object o : device.dataManager.getEIObjects(12)) {
            LogicalDrive ld = (LogicalDrive) o;
            lds.add(state(ld.getId(), ld.isFatalFail(), ld.isShutdown()));
        }
        addEntries("Logical Drives", "LogicalDrives", "Logical Drive", "LogicalDrive", lds);
        ArrayList<String> lvs = new ArrayList<String>();
        for (Object o : device.dataManager.getEIObjects(13)) {
            LogicalVolume lv = (LogicalVolume) o;
            lvs.add(state(lv.getId(), lv.isFatalFail(), lv.isShutdown()));
        }
        addEntries("Logical Volumes", "LogicalVolumes", "Logical Volume", "LogicalVolume", lvs);
    }

    static String state(int id, boolean fatalFail, boolean shutdown) {
        // The id is printed as upper-case hex, and a fatal failure wins over a shutdown: id 26,
        // failed and shut down, gives "ID=1A,Status=Fatal Fail".
        return "ID=" + Integer.toHexString(id).toUpperCase() + ",Status=" + (fatalFail ? "Fatal Fail" : shutdown ? "Shutdown" : "Good");
    }

    void addEntries(String label, String tag, String entryLabel, String entryTag, ArrayList<String> entries) {
        // Every section hangs directly under the root with an empty value, so its text line is
        // just the label; each entry's tag key is XML_TAG_ plus entryTag, e.g. XML_TAG_Disk.
        DefaultMutableTreeNode node = add(rootNode, "", label, "XML_TAG_" + tag);
        for (String entry : entries) {
            add(node, entry, entryLabel, "XML_TAG_" + entryTag);
        }
    }

    DefaultMutableTreeNode add(DefaultMutableTreeNode parent, String value, String label, String tagKey) {
        // Every node carries this list's device, so all nodes built here refer to one controller.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CfgInfoObject(device, value, label, tagKey));
        parent.add(node);
        return node;
    }

    /** The tree as lines, each indented by its depth. */
    public byte[] outputAsByteArray_Text() {
        StringBuilder sb = new StringBuilder();
        // The root is printed unindented through its user object's toString, and each level below
        // adds four spaces.
        text(sb, rootNode, "");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    void text(StringBuilder sb, DefaultMutableTreeNode node, String indent) {
        sb.append(indent).append(node.getUserObject()).append('\n');
        for (int i = 0; i < node.getChildCount(); i++) {
            text(sb, (DefaultMutableTreeNode) node.getChildAt(i), indent + "    ");
        }
    }

    /**
     * The tree as UTF-8 XML: "rootNode" the whole tree, another section name the section whose
     * tag key is XML_TAG_ and that name (e.g. "HostLunSetting").
     */
    public byte[] outputAsByteArray_XML(String section) {
        DefaultMutableTreeNode top = section.equals("rootNode") ? rootNode : null;
        // Only the root's direct children are searched, and the loop stops at the first match
        // because top is then no longer null.
        for (int i = 0; top == null && i < rootNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
            if (((CfgInfoObject) node.getUserObject()).xmlTagKey.equals("XML_TAG_" + section)) {
                top = node;
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml(sb, top, "");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    void xml(StringBuilder sb, DefaultMutableTreeNode node, String indent) {
        CfgInfoObject o = (CfgInfoObject) node.getUserObject();
        // The tag name comes from the property map, not the node; the label goes into the name
        // attribute and the value into the element text, both escaped.
        String tag = property.getProperty(o.xmlTagKey);
        sb.append(indent).append('<').append(tag).append(" name=\"").append(escape(o.label)).append("\">").append(escape(o.value));
        // A leaf's closing tag follows its text on the same line; a parent puts each child on its
        // own line two spaces deeper and indents its closing tag like its opening tag.
        if (node.getChildCount() > 0) {
            sb.append('\n');
            for (int i = 0; i < node.getChildCount(); i++) {
                xml(sb, (DefaultMutableTreeNode) node.getChildAt(i), indent + "  ");
            }
            sb.append(indent);
        }
        sb.append("</").append(tag).append(">\n");
    }

    static String escape(String s) {
        // The & is replaced first so the ampersands of the later entities are not escaped again;
        // apostrophes stay as they are inside the double-quoted attribute.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads an XML configuration file as UTF-8, the encoding the exports use, and applies it. */
    public void readXmlAndSetting(String file) throws Exception {
        // The reader fixes UTF-8, so the InputSource carries characters and the parser does not
        // act on the encoding the file's XML declaration names.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            apply(new InputSource(in));
        }
    }

    /** Reads an XML configuration file in the encoding it declares and applies it. */
    public void readEncXmlAndSetting(String file) throws Exception {
        // A byte stream lets the parser choose the encoding from the XML declaration or a byte
        // order mark.
        try (InputStream in = new FileInputStream(file)) {
            apply(new InputSource(in));
        }
    }

    /**
     * Applies to the device each setting of the file that fwDef allows: the parameters, then the
     * host LUN mappings, which replace the controller's own.
     */
    void apply(InputSource source) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // A plain DefaultHandler ignores warnings and recoverable errors; a fatal error still
        // makes parse throw.
        builder.setErrorHandler(new DefaultHandler());
        Document doc = builder.parse(source);
        String top = doc.getDocumentElement().getTagName();
        String lunTag = property.getProperty("XML_TAG_HostLunSetting");
        // The root must be the whole-controller tag or the host LUN section tag; anything else
        // fails before any setting is sent.
        if (!top.equals(property.getProperty("XML_TAG_Controller_Device")) && !top.equals(lunTag)) {
            throw new IOException("not a configuration file: <" + top + ">");
        }
        // getElementsByTagName searches the whole document, so parameters are found at any depth;
        // each one's name attribute is both the fwDef key and the name sent to the device, and
        // only the exact value "true" lets it through.
        NodeList params = doc.getElementsByTagName(property.getProperty("XML_TAG_Parameter"));
        for (int i = 0; i < params.getLength(); i++) {
            Element e = (Element) params.item(i);
            if ("true".equals(fwDef.getProperty(e.getAttribute("name")))) {
                device.setParameter(e.getAttribute("name"), e.getTextContent());
            }
        }
        NodeList sections = doc.getElementsByTagName(lunTag);
        // Only the first host LUN section is read, and its mappings go out as one list in document
        // order; an empty section sends an empty list, while no section or a setting not enabled
        // leaves the mappings untouched.
        if (sections.getLength() > 0 && "true".equals(fwDef.getProperty("HostLunSetting"))) {
            ArrayList<String> mappings = new ArrayList<String>();
            NodeList luns = ((Element) sections.item(0)).getElementsByTagName(property.getProperty("XML_TAG_HostLun"));
            for (int i = 0; i < luns.getLength(); i++) {
                mappings.add(luns.item(i).getTextContent());
            }
            device.setHostLuns(mappings);
        }
    }
}
