package com.ixrovik.virtuoso.models;

import java.util.ArrayList;

/**
 * The current parameters of one device.
 */
public class PPDeviceParameterModel {

    private String deviceId;
    private ArrayList<PPDeviceParameterInfoModel> deviceParametersInfoModel = new ArrayList<PPDeviceParameterInfoModel>();

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ArrayList<PPDeviceParameterInfoModel> getDeviceParametersInfoModel() {
        return deviceParametersInfoModel;
    }

    public void setDeviceParametersInfoModel(ArrayList<PPDeviceParameterInfoModel> deviceParametersInfoModel) {
        this.deviceParametersInfoModel = deviceParametersInfoModel;
    }
}
