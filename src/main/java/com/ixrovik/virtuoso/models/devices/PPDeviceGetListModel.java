package com.ixrovik.virtuoso.models.devices;

import java.util.List;

/**
 * Class that represents a list of devices.
 */
public class PPDeviceGetListModel {

    /**
     * List of devices on the DeviceGetList.
     */
    private List<PPDeviceModel> devices;


    // ----------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ----------------------------------------------------------------------

    /**
     * Getter for property 'devices'.
     *
     * @return Value for property 'devices'.
     */
    public List<PPDeviceModel> getDevices() {
        // Returns the stored list itself, so a caller's changes show here. It is null until
        // setDevices assigns it.
        return devices;
    }

    /**
     * Setter for property 'devices'.
     *
     * @param devices Value to set for property 'devices'.
     */
    public void setDevices(List<PPDeviceModel> devices) {
        this.devices = devices;
    }
}
