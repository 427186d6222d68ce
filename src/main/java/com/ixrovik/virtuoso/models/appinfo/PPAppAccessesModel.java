package com.ixrovik.virtuoso.models.appinfo;

/**
 * Class that represents an access entry of an app instance.
 */
public class PPAppAccessesModel {

    /**
     * The device's unique identifier
     */
    public String deviceId;

    /**
     * The type of device.
     */
    public int deviceType;

    /**
     * Property 'category'.
     */
    public int category;

    /**
     * Property 'reason'.
     */
    public String reason;

    /**
     * True should we allow read permissions. Otherwise, false.
     */
    public boolean read;

    /**
     * True should we allow control permissions. Otherwise, false.
     */
    public boolean control;

    /**
     * True should we allow trigger permissions. Otherwise, false.
     */
    public boolean trigger;

    /**
     * Property 'excluded'.
     */
    public boolean excluded;

}
