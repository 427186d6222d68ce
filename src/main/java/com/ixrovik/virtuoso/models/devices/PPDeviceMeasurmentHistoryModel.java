package com.ixrovik.virtuoso.models.devices;

import java.util.List;

/**
 * One measurement of a device in its history: when it was taken, and the parameters measured.
 */
public class PPDeviceMeasurmentHistoryModel {

    private long lTimeMs;
    private String sTimeStamp;
    private List<PPDeviceParameterModel> deviceParameterModelList;

    public long getlTimeMs() {
        return lTimeMs;
    }

    public void setlTimeMs(long lTimeMs) {
        this.lTimeMs = lTimeMs;
    }

    /**
     * The time as the cloud sends it, e.g. "2017-06-05T10:00:00.000".
     */
    public String getsTimeStamp() {
        return sTimeStamp;
    }

    public void setsTimeStamp(String sTimeStamp) {
        this.sTimeStamp = sTimeStamp;
    }

    public List<PPDeviceParameterModel> getDeviceParameterModelList() {
        return deviceParameterModelList;
    }

    public void setDeviceParameterModelList(List<PPDeviceParameterModel> deviceParameterModelList) {
        this.deviceParameterModelList = deviceParameterModelList;
    }
}
