package com.ixrovik.virtuoso.models;

/**
 * An account of another app linked to the user.
 */
public class PPUserAuthModel {

    /**
     * Id of the app.
     */
    public String sAppId;

    /**
     * The user's name in that app.
     */
    public String sUserName;
}
