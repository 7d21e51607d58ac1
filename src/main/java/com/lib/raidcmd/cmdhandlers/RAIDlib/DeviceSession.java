/*
 * Holds a Device together with the JBOD index it was created with; both are set once and only read
 * afterwards.
 */
package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;

public class DeviceSession {

    private Device device = null;
    private int jBODIdx = -1;

    public DeviceSession(Device device, int JBOD_ID) {
        this.device = device;
        this.jBODIdx = JBOD_ID;
    }

    public int getJBODIndex() {
        return jBODIdx;
    }

    public Device getDevice() {
        return device;
    }
}
