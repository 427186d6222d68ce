package com.ixrovik.virtuoso.models;

import java.io.Serializable;

/**
 * A device of the user shared with a friend, and the modes it is shared in.
 */
public class PPSharedDeviceModel implements Serializable {

    /**
     * The device's unique identifier.
     */
    private String deviceID;

    /**
     * Comma-separated modes the device is shared in, e.g. "HOME,AWAY".
     */
    private String events;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }
}
