package com.ixrovik.virtuoso.models;

/**
 * The user's electricity rate: its id and its value, the price of one kilowatt hour.
 */
public class PPBillingInfoModel {

    private int billingRateId;
    private String billingRateValue;

    public int getBillingRateId() {
        return billingRateId;
    }

    public void setBillingRateId(int billingRateId) {
        this.billingRateId = billingRateId;
    }

    public String getBillingRateValue() {
        return billingRateValue;
    }

    public void setBillingRateValue(String billingRateValue) {
        this.billingRateValue = billingRateValue;
    }
}
