package com.ixrovik.virtuoso.models;

import com.ixrovik.virtuoso.models.userinformations.PPUserInformationBadgeModel;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's information.
 */
public class PPUserInfoModel {

    /**
     * The current event (mode) of the user's location.
     */
    public String sUserInfoLoEvent;

    /**
     * The user name (the email used to sign in).
     */
    public String sUserInfoName;

    /**
     * The email address.
     */
    public String sUserEmail;

    /**
     * First name.
     */
    public String sUserFirstName;

    /**
     * Last name.
     */
    public String sUserLastName;

    /**
     * Phone number.
     */
    public String sPhoneNumber;

    /**
     * Time zone id of the location.
     */
    public String stimezoneId;

    /**
     * "1" to upload files, "0" not to.
     */
    public String sFileUploadPolicy;

    /**
     * True if the user sends messages anonymously.
     */
    public boolean bAnonymous;

    /**
     * Number of locations of the user.
     */
    public int iLocationCount;

    /**
     * Latitude of the location.
     */
    public double dLatitude;

    /**
     * Longitude of the location.
     */
    public double dLongitude;

    /**
     * Services the user is subscribed to.
     */
    public List<PPUserInfoServiceModel> userInfoServiceList;

    /**
     * Accounts of other apps linked to the user.
     */
    public List<PPUserAuthModel> userAuthModelList;

    /**
     * Badge counts by type.
     */
    public ArrayList<PPUserInformationBadgeModel> userInfoBadgeList;
}
