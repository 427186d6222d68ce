package com.ixrovik.virtuoso.models;

/**
 * The user's subscription to a service plan.
 */
public class PPServicePlanSubscriptionModel {

    /**
     * Start of the subscription in milliseconds, as a string.
     */
    private String startDateMs;

    private int paymentType;

    public String getStartDateMs() {
        return startDateMs;
    }

    public void setStartDateMs(String startDateMs) {
        this.startDateMs = startDateMs;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
