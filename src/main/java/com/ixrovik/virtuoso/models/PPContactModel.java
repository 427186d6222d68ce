package com.ixrovik.virtuoso.models;

/**
 * A contact of the phone's address book, offered for a friend invite.
 */
public class PPContactModel {

    /**
     * Display name.
     */
    public String sName = "";

    /**
     * Email address, or "" if the contact has none.
     */
    public String sEmail = "";

    /**
     * Phone number, or "" if the contact has none.
     */
    public String sPhone = "";

    /**
     * True while the contact is picked for an invite.
     */
    public boolean bChecked;
}
