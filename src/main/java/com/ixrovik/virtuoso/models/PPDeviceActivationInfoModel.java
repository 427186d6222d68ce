package com.ixrovik.virtuoso.models;

/**
 * The key a new device of some type activates with at the user's location.
 */
public class PPDeviceActivationInfoModel {

    private String activationKey;

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }
}
