package com.ixrovik.virtuoso.models;

/**
 * A person on the call center's call tree.
 */
public class PPCallCenterContactsModel {

    public String name;

    public String phone;
}
