package com.ixrovik.virtuoso.models.userinformations;

/**
 * The country of a location.
 */
public class PPUserInformationLocationCountryModel {

    /**
     * Id of the country.
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
