package com.ixrovik.virtuoso.models;

import android.net.wifi.ScanResult;

/**
 * Custom wrapper of the ScanResult class to add support for detecting if
 * the Wi-Fi is selected.
 */
public class PPWifiModel {

    /**
     * Original scan result instance.
     */
    public ScanResult scanResult;

    /**
     * True if this Wi-Fi is selected.
     */
    public boolean isSelected;

    /**
     * Constructor
     * @param scanResult    the ScanResult instance to wrap
     * @param isSelected    true if this Wi-Fi is selected
     */
    public PPWifiModel(ScanResult scanResult, boolean isSelected) {
        // The ScanResult is kept by reference. isSelected is the only state this wrapper adds.
        this.scanResult = scanResult;
        this.isSelected = isSelected;
    }

}
