package com.ixrovik.virtuoso.models;

/**
 * A price in one currency, e.g. "$" and "4.99".
 */
public class PPServicePlanAmountModel {

    private String currencySymbol;

    private String value;

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
