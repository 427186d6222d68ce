package com.ixrovik.virtuoso.models.devices;

/**
 * What the local device screen's gauge shows: a measured value in its range and unit, or a state
 * ("true"/"1" fills it) with its title and detail.
 */
public class PPDeviceGaugeModel {

    public float fMinimumSetting;
    public float fMaximumSetting;
    public float fCurrentSetting;
    public float fIncrementalValue;

    /**
     * The unit: 0 a state, 2 watts, 3 kilowatts, 4 %, 5 °C, 6 °F.
     */
    public int iScale;

    public String sTitle;
    public String sDetail;

    /**
     * The value of a state gauge.
     */
    public String sCurrentSetting;
}
