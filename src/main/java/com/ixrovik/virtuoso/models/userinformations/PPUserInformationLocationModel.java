package com.ixrovik.virtuoso.models.userinformations;

/**
 * A location of the user.
 */
public class PPUserInformationLocationModel {

    /**
     * Street address.
     */
    private String address1;

    /**
     * Unit number.
     */
    private String address2;

    /**
     * City.
     */
    private String city;

    /**
     * Postal code.
     */
    private String zip;

    /**
     * The state.
     */
    private PPUserInformationLocationStateModel userInformationLocationStateModel;

    /**
     * The country.
     */
    private PPUserInformationLocationCountryModel userInformationLocationCountryModel;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public PPUserInformationLocationStateModel getUserInformationLocationStateModel() {
        return userInformationLocationStateModel;
    }

    public void setUserInformationLocationStateModel(PPUserInformationLocationStateModel state) {
        this.userInformationLocationStateModel = state;
    }

    public PPUserInformationLocationCountryModel getUserInformationLocationCountryModel() {
        return userInformationLocationCountryModel;
    }

    public void setUserInformationLocationCountryModel(PPUserInformationLocationCountryModel country) {
        this.userInformationLocationCountryModel = country;
    }
}
