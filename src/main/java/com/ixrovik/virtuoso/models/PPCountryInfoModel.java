package com.ixrovik.virtuoso.models;

/**
 * A country with its currency.
 */
public class PPCountryInfoModel {

    /**
     * Name of the country.
     */
    private String countryName;

    /**
     * Code of the country ("XX" for one listed by name only).
     */
    private String countryCode;

    /**
     * Code of the country's currency.
     */
    private String currencyCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
