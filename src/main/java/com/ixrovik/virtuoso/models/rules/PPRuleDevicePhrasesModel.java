package com.ixrovik.virtuoso.models.rules;

/**
 * A source of phrases in the rule editor: a device, or "event", "schedule",
 * "action_notification" or "action_email".
 */
public class PPRuleDevicePhrasesModel {

    private String deviceId;

    private String deviceName;

    private String deviceIcon;

    private int deviceType;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
