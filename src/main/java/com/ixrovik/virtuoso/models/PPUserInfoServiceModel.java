package com.ixrovik.virtuoso.models;

/**
 * A service the user is subscribed to.
 */
public class PPUserInfoServiceModel {

    /**
     * Name of the service, e.g. "ProVideo".
     */
    public String sUserServiceName;

    /**
     * Amount of the service, a number as text; above 0 when active.
     */
    public String sUserServiceAmount;
}
