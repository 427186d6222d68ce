/*
 * Turns a device's wattage into a formatted monthly cost string, prefixed with a currency symbol
 * from getCurrencySymbol.
 */
package com.ixrovik.presencepro;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Class helper to calculate power cost
 */
public class PowerCostCalculator {

    private Context context;

    public PowerCostCalculator(Context context) {
        this.context = context;
    }

    /**
     * A null or empty currency falls back to USD, and a null or empty rate falls back to 0.12 per
     * kWh; a non-numeric rate throws NumberFormatException to the caller.
     */
    public String formatMonthlyCost(float watts, String currencyCode, String billingRate) {

        float kwattPerMonth = 0;
        String symbol;
        if(currencyCode != null && !currencyCode.isEmpty()){
           symbol  = getCurrencySymbol(currencyCode);
        }else{
            symbol  = getCurrencySymbol("USD");
        }

        float fRateVaule;
        if (billingRate != null && !billingRate.isEmpty()) {
            fRateVaule = Float.parseFloat(billingRate);
        } else {
            fRateVaule = 0.12f;
        }

        /*
         * for the kwatt/month calculation
         * watt/1000 = kwatt
         * kwatt * 730.484 hours = kwatt/month
         * kwatt/month * rate = cost per month for this usage
         */
        kwattPerMonth = (float) (fRateVaule * 730.484 * (watts / 1000.0));

        // The pattern keeps at most two decimals and drops trailing zeros. For example, 100 W at
        // the default rate gives 0.12 * 730.484 * 0.1 = 8.7658, shown as $8.77, while an exact 5.5
        // prints as 5.5.
        DecimalFormat df = new DecimalFormat("###.##");

        return symbol + df.format(kwattPerMonth);
    }

    /**
     * Maps a small set of ISO codes to a symbol, and any unlisted code yields the same dollar sign
     * as USD; the code must not be null.
     */
    public String getCurrencySymbol(String currencyCode) {
        String fCurrency = "$";

        if (currencyCode.equals("USD") || currencyCode.equals("AUD") || currencyCode.equals("CAD") || currencyCode.equals("MXN")) {
            fCurrency = "$";
        } else if (currencyCode.equals("EUR")) {
            fCurrency = "\u20ac";
        } else if (currencyCode.equals("CHF")) {
            fCurrency = "Fr";
        } else if (currencyCode.equals("INR")) {
            fCurrency = "\u20B9";
        } else if (currencyCode.equals("ILS")) {
            fCurrency = "\u20AA";
        } else if (currencyCode.equals("ZAR")) {
            fCurrency = "R";
        } else if (currencyCode.equals("GBP")) {
            fCurrency = "\u00A3";
        } else if (currencyCode.equals("AED")) {
            fCurrency = "\u062f.\u0625";
        } else if (currencyCode.equals("CNY") || currencyCode.equals("JPY")) {
            fCurrency = "\u00A5";
        } else {
            fCurrency = "$";
        }

        return fCurrency;
    }

}
