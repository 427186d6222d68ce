package com.ixrovik.virtuoso.models.userinformations;

/**
 * The user part of the user information.
 */
public class PPUserInformationUserModel {

    /**
     * First name.
     */
    private String firstName;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
