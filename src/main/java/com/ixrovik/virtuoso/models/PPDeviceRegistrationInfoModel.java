package com.ixrovik.virtuoso.models;

/**
 * The reply to a device registration: the id the device is registered under and the token it
 * authenticates with.
 */
public class PPDeviceRegistrationInfoModel {

    public String sDeviceId;
    public String sAuthToken;
}
