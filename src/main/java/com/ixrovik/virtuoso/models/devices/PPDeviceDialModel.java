package com.ixrovik.virtuoso.models.devices;

/**
 * What the local device screen's dial shows: its range and step, the setting (or the cooling and
 * heating settings of a dual dial), the marker of the measured value, the unit scale, and the
 * titles and icons of its mode buttons.
 */
public class PPDeviceDialModel {

    public float fMinimumSetting;
    public float fMaximumSetting;
    public float fCurrentSetting;
    public float fDualSetting;
    public float fIncrementalValue;

    public float fMinimumCoolSetting;
    public float fMaximumCoolSetting;
    public float fMinimumHeatSetting;
    public float fMaximumHeatSetting;
    public float fCurrentCoolSetting;
    public float fCurrentHeatSetting;

    /**
     * Where the dial marks the measured value.
     */
    public float fUpdateMarkerSetting;

    /**
     * The unit: 1 %, 2 °C, 3 °F.
     */
    public int iScale;

    /**
     * The title of the button set last.
     */
    public String sTitle;
    public String sSecondaryFontIcon;
    public String sTeritiaryFontIcon;
    public String sQuarternaryFontIcon;
    public String sQuinaryIconFontIcon;
}
