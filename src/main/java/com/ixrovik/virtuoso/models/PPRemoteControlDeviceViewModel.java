package com.ixrovik.virtuoso.models;

import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * The views of a remote camera row on the dashboard, kept with the camera's device id.
 */
public class PPRemoteControlDeviceViewModel {

    private String deviceId;
    private ToggleButton tbMotionDetection;
    private TextView sRemoteCameraStatus;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public ToggleButton getTbMotionDetection() {
        return tbMotionDetection;
    }

    public void setTbMotionDetection(ToggleButton tbMotionDetection) {
        this.tbMotionDetection = tbMotionDetection;
    }

    public TextView getsRemoteCameraStatus() {
        return sRemoteCameraStatus;
    }

    public void setsRemoteCameraStatus(TextView sRemoteCameraStatus) {
        this.sRemoteCameraStatus = sRemoteCameraStatus;
    }
}
