package com.ixrovik.virtuoso.models.storybook;

/**
 * A device type that a device model registers as.
 */
public class LookupParam {

    private int deviceType;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
