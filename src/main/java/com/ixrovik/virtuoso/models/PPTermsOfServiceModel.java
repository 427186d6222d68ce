package com.ixrovik.virtuoso.models;

/**
 * A terms of service the user has signed.
 */
public class PPTermsOfServiceModel {

    /**
     * The signed terms of service (signature id).
     */
    public String sTos;
}
