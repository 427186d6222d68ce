package com.ixrovik.virtuoso.models;

/**
 * A gateway a new device can pair through.
 */
public class PPGatewayInformationModel {

    private String deviceId;
    private boolean isConnected;
    private String description;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
