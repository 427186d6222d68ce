package com.ixrovik.virtuoso.models;

import java.util.List;

/**
 * A paid service plan ("Pro Video", "Pro Security"), its prices and the user's subscriptions to it.
 */
public class PPServicePlanModel {

    private int servicePlanId;

    private String serviceName;

    private List<PPServicePlanPriceModel> priceList;

    /**
     * The user's subscriptions to this plan; empty when the user has not paid for it.
     */
    private List<PPServicePlanSubscriptionModel> subscriptionList;

    public int getServicePlanId() {
        return servicePlanId;
    }

    public void setServicePlanId(int servicePlanId) {
        this.servicePlanId = servicePlanId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public List<PPServicePlanPriceModel> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<PPServicePlanPriceModel> priceList) {
        this.priceList = priceList;
    }

    public List<PPServicePlanSubscriptionModel> getSubscriptionList() {
        return subscriptionList;
    }

    public void setSubscriptionList(List<PPServicePlanSubscriptionModel> subscriptionList) {
        this.subscriptionList = subscriptionList;
    }
}
