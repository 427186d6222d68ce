package com.ixrovik.virtuoso.models;

/**
 * A person who gets the location's alerts by text message.
 */
public class PPSMSSubscriberModel {

    public String name;

    public String phone;
}
