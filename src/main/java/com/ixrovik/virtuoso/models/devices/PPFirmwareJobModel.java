package com.ixrovik.virtuoso.models.devices;

/**
 * A firmware update job of one device: the firmware it runs, the firmware it gets and the status
 * of the job.
 */
public class PPFirmwareJobModel {

    private PPDeviceModel device;
    private String currentFirmware;
    private String firmware;
    private int status;

    public PPDeviceModel getDevice() {
        return device;
    }

    public void setDevice(PPDeviceModel device) {
        this.device = device;
    }

    public String getCurrentFirmware() {
        return currentFirmware;
    }

    public void setCurrentFirmware(String currentFirmware) {
        this.currentFirmware = currentFirmware;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
