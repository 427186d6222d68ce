package com.ixrovik.virtuoso.models.appinfo;

/**
 * Class that represents a device type entry of an app instance.
 */
public class PPAppDeviceTypesModel {

    /**
     * The device type identifier
     */
    public int id;

    /**
     * Property 'requiredParamValues'.
     */
    public String requiredParamValues;

    /**
     * Property 'reason'.
     */
    public String reason;

    /**
     * Property 'minOccurrence'.
     */
    public int minOccurrence;

    /**
     * Property 'triggerParamName'.
     */
    public String triggerParamName;

    /**
     * Property 'triggerParamValues'.
     */
    public String triggerParamValues;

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

}
