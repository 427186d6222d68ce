package com.ixrovik.virtuoso.models;

/**
 * A third-party application the cloud can connect to the user's account.
 */
public class PPThirdpartyApplicationsModel {

    /**
     * Id of the application, used to open its authorisation page.
     */
    public String sId;

    public String sName;

    /**
     * Icon file name under the server's image path.
     */
    public String sIcon;

    /**
     * True for the utility apps that share energy data (Green Button).
     */
    public boolean bGreenButton;
}
