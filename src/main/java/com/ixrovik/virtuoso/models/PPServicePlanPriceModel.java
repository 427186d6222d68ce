package com.ixrovik.virtuoso.models;

import java.util.List;

/**
 * One price of a service plan: its period type, its store ids and its amounts by currency.
 */
public class PPServicePlanPriceModel {

    /**
     * Period type: 1 seven days, 3 a month, 4 a year.
     */
    private int type;

    /**
     * Id of the price in the app store, or null for a price paid through PayPal.
     */
    private String appleStoreId;

    private String paypalId;

    private List<PPServicePlanAmountModel> amounts;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAppleStoreId() {
        return appleStoreId;
    }

    public void setAppleStoreId(String appleStoreId) {
        this.appleStoreId = appleStoreId;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public List<PPServicePlanAmountModel> getamountModelArrayList() {
        return amounts;
    }

    public void setAmounts(List<PPServicePlanAmountModel> amounts) {
        this.amounts = amounts;
    }
}
