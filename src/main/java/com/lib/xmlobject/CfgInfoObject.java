package com.lib.xmlobject;

import jalterix.Device;

/**
 * One node of the configuration tree: a label, its value ("" for a section) and the key of its
 * XML tag in XMLTag.sets.
 */
public class CfgInfoObject {
    public Device device;
    public String value;
    public String label;
    public String xmlTagKey;

    public CfgInfoObject(Device device, String value, String label, String xmlTagKey) {
        this.device = device;
        this.value = value;
        this.label = label;
        this.xmlTagKey = xmlTagKey;
    }

    /**
     * This text is what the tree shows: a section gives its label alone, an entry gives "Disk:
     * ID=1,Status=Good". value must not be null.
     */
    public String toString() {
        return value.isEmpty() ? label : label + ": " + value;
    }
}
