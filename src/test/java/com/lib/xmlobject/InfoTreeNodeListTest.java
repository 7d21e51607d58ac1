/*
 * Builds an InfoTreePanel for a controller read from StandIn and checks its node list. The list
 * exports the whole tree as indented text or XML and exports the host LUN part alone. It also
 * restores one controller's exported XML onto another. open must load the controller's data before
 * list() builds the tree from it, and initTreeData must run before any export.
 */
package com.lib.xmlobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jalterix.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

import testutil.StandIn;
import tool.UnicodeProperties;

/** The panel's popup actions, through the node list of an InfoTreePanel built for a device. */
public class InfoTreeNodeListTest {

    /**
     * Reads the controller pages, channels, disks, logical drives, logical volumes and host LUNs
     * into the device, which the tree is built from.
     */
    static Device open(StandIn s, long uid, int deviceID) throws Exception {
        Device d = new Device("127.0.0.1", s.port, uid, deviceID, (byte) 4, false, true, true);
        d.initControllerPagesData();
        d.initAllChannels();
        d.initAllDisks();
        d.initAllLogicalDrives();
        d.initAllLogicalVolumes();
        d.initAllHostLuns();
        return d;
    }

    /**
     * The panel takes the tag sets and firmware support definitions loaded by
     * InfoTreeNodeList.load. Only its node list is used.
     */
    static InfoTreeNodeList list(Device d) throws Exception {
        InfoTreeNodeList list = new InfoTreePanel(d, new Properties(), InfoTreeNodeList.load("XMLTag.sets"),
                InfoTreeNodeList.load("firmware.support.def")).cfgInfoList;
        list.initTreeData();
        return list;
    }

    @Test
    public void exportsTheTreeAsTextAndXml() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData() + "\nctlr.1.object.12.1=012A3C0002\n")) {
            InfoTreeNodeList list = list(open(s, 0x8A1F20, 0));
            // Each level of the text export is indented by four more spaces, with one node per
            // line.
            String text = new String(list.outputAsByteArray_Text(), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("ESVA F60 Array (127.0.0.1)\n    Controller Parameters\n        CacheMode: WriteBack\n"));
            assertTrue(text, text.contains("\n    Channels\n        Channel: ID=0,Mode=Host,Type=Fibre,Speed=16Gb\n"));
            assertTrue(text, text.contains("\n    Disks\n        Disk: Slot=1,"));
            assertTrue(text, text.contains("\n    Logical Drives\n        Logical Drive: ID=3C2A01,Status=Shutdown\n        Logical Drive: ID=3C2A02,Status=Good\n    Logical Volumes\n"));

            // "rootNode" exports the whole tree under a Controller element named after the root
            // node.
            String xml = new String(list.outputAsByteArray_XML("rootNode"), StandardCharsets.UTF_8);
            assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Controller name=\"ESVA F60 Array (127.0.0.1)\">\n"));
            assertTrue(xml, xml.contains("    <Parameter name=\"CacheMode\">WriteBack</Parameter>\n"));

            // "HostLunSetting" exports only that subtree, so no Parameter elements appear.
            String luns = new String(list.outputAsByteArray_XML("HostLunSetting"), StandardCharsets.UTF_8);
            assertTrue(luns, luns.contains("\n<HostLunSetting name=\"Host LUN Mappings\">\n  <HostLun name=\"Host LUN\">Channel=0,ID=112,LUN=0,"));
            assertFalse(luns, luns.contains("Parameter"));
        }
    }

    @Test
    public void aConfigurationFromOneControllerRestoresAnother() throws Exception {
        try (StandIn s = new StandIn(StandIn.shippedData())) {
            Device first = open(s, 0x8A1F20, 0);
            File f = File.createTempFile("cfg", ".xml");
            f.deleteOnExit();
            // Exports the first controller's whole tree to a file that is then read for the second
            // controller.
            Files.write(f.toPath(), list(first).outputAsByteArray_XML("rootNode"));

            Device second = open(s, 0x8A1F21, 1);
            // Applies the file to controller 8A1F21, opened as device ID 1. The server logs each
            // parameter it sets.
            list(second).readXmlAndSetting(f.getPath());
            assertTrue(s.printed("[8A1F21] parameter CacheMode set to WriteBack"));
            second.initAllHostLuns();
            assertEquals(first.hostLuns, second.hostLuns);
            // ControllerUniqueID is left out of the comparison: the second controller keeps its
            // own, and every other parameter matches the first.
            first.parameters.remove("ControllerUniqueID");
            assertEquals("8A1F21", second.parameters.remove("ControllerUniqueID"));
            assertEquals(first.parameters, second.parameters);
        }
    }
}
