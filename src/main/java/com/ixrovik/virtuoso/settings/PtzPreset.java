package com.ixrovik.virtuoso.settings;

import com.ixrovik.virtuoso.AppResources;
import com.ixrovik.virtuoso.IconFonts;

/**
 * Class that represents a PTZ Preset
 */
public class PtzPreset {

    /**
     * presetIndex picks the default name; only 0, 1 and 2 have one.
     */
    private int presetIndex;
    /**
     * Rotation and zoom are kept as strings and are parsed only by the AsInt getters.
     */
    private String horizontalRotation;
    private String verticalRotation;
    private String zoom;
    private String name = null;
    /**
     * Starts at 30, and reset() restores the same value, so change both together.
     */
    private int timerSeconds = 30;


    // ----------------------------------------------------------------------
    // Public Methods
    // ----------------------------------------------------------------------

    /**
     * Resets the name and the timer to their defaults
     */
    public void reset(){
        name = null;
        timerSeconds = 30;
    }

    /**
     * Getter for property 'horizontalRotation'.
     *
     * @return Value for property 'horizontalRotation'.
     */
    public String getHorizontalRotation() {
        return horizontalRotation;
    }

    /**
     * Getter and converter for property 'horizontalRotation'.
     *
     * @return Value for property 'horizontalRotation' as an int, 0 if not set.
     */
    public int getHorizontalRotationAsInt() {
        int retVal = 0;

        if ( horizontalRotation != null ) {
            // Throws NumberFormatException for text that is not a whole number, including an empty
            // string. Only null maps to 0.
            retVal = Integer.parseInt(horizontalRotation);
        }

        return retVal;
    }

    /**
     * Setter for property 'horizontalRotation'.
     *
     * @param horizontalRotation Value to set for property 'horizontalRotation'.
     */
    public void setHorizontalRotation(String horizontalRotation) {
        this.horizontalRotation = horizontalRotation;
    }

    /**
     * Getter for property 'presetIndex'.
     *
     * @return Value for property 'presetIndex'.
     */
    public int getPresetIndex() {
        return presetIndex;
    }

    /**
     * Setter for property 'presetIndex'.
     *
     * @param index Value to set for property 'presetIndex'.
     */
    public void setPresetIndex(int index) {
        this.presetIndex = index;
    }

    /**
     * Getter for property 'name'.
     *
     * @return Value for property 'name', or the default name for the preset index if none is set.
     */
    public String getName() {
        // An empty name counts as unset, so setName("") brings back the default name.
        if( this.name == null || this.name.isEmpty() ) {
            return getDefaultName();
        }

        return this.name;
    }

    private String getDefaultName() {
        String sName = "";

        // Indices other than 0, 1 and 2 fall through and yield an empty string.
        switch( presetIndex ) {
            case 0:
                // Needs IconFonts.context to be set, or this throws NullPointerException.
                sName = IconFonts.context.getString(AppResources.StringIds.vantage_point_1 );
                break;
            case 1:
                sName = IconFonts.context.getString(AppResources.StringIds.vantage_point_2 );
                break;
            case 2:
                sName = IconFonts.context.getString(AppResources.StringIds.vantage_point_3 );
                break;
        }

        return sName;
    }

    /**
     * Setter for property 'name'.
     *
     * @param name Value to set for property 'name'.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for property 'timerSeconds'.
     *
     * @return Value for property 'timerSeconds'.
     */
    public int getTimerSeconds() {
        return timerSeconds;
    }

    /**
     * Setter for property 'timerSeconds'.
     *
     * @param timerInSeconds Value to set for property 'timerSeconds'.
     */
    public void setTimerSeconds(int timerInSeconds) {
        this.timerSeconds = timerInSeconds;
    }

    /**
     * Getter for property 'verticalRotation'.
     *
     * @return Value for property 'verticalRotation'.
     */
    public String getVerticalRotation() {
        return verticalRotation;
    }

    /**
     * Getter and converter for property 'verticalRotation'.
     *
     * @return Value for property 'verticalRotation' as an int, 0 if not set.
     */
    public int getVerticalRotationAsInt() {
        int retVal = 0;

        if ( verticalRotation != null ) {
            // Same parsing rule as the horizontal value: null gives 0 and non-numeric text throws.
            retVal = Integer.parseInt(verticalRotation);
        }

        return retVal;
    }

    /**
     * Setter for property 'verticalRotation'.
     *
     * @param verticalRotation Value to set for property 'verticalRotation'.
     */
    public void setVerticalRotation(String verticalRotation) {
        this.verticalRotation = verticalRotation;
    }

    /**
     * Getter for property 'zoom'.
     *
     * @return Value for property 'zoom'.
     */
    public String getZoom() {
        return zoom;
    }

    /**
     * Getter and converter for property 'zoom'.
     *
     * @return Value for property 'zoom' as an int, 0 if not set.
     */
    public int getZoomAsInt() {
        int retVal = 0;

        if ( zoom != null ) {
            // Same parsing rule as the rotation values.
            retVal = Integer.parseInt(zoom);
        }

        return retVal;
    }

    /**
     * Setter for property 'zoom'.
     *
     * @param zoom Value to set for property 'zoom'.
     */
    public void setZoom(String zoom) {
        this.zoom = zoom;
    }

    /**
     * Getter for a string with the formatted timer value
     *
     * @return string with the formatted timer value
     */
    public String getFormattedTimer() {
        return formatDuration( this.timerSeconds );
    }

    /**
     * Converts a duration (in seconds) to a string time format.
     * @param seconds   time in seconds to format
     * @return          string formatted as a time string
     */
    public String formatDuration( int seconds ){

        // Example: 3725 splits into 1 hour, 2 minutes, 5 seconds, and 90 into 0 hours, 1 minute,
        // 30 seconds.
        int iHours = seconds / 3600;
        int iMinutes = ( seconds - ( iHours * 3600 ) ) / 60;
        int iSeconds = seconds - ( iHours * 3600 ) -  ( iMinutes * 60 );

        String m_strTime;
        // Under a minute the seconds are always shown, even 0. Negative input also lands here and
        // prints as it is.
        if ( seconds < 60 ) {
            m_strTime = iSeconds + " " + IconFonts.context.getString(AppResources.StringIds.time_sec);

        } else if ( seconds < 3600 ) {
            m_strTime = iMinutes + " " + IconFonts.context.getString(AppResources.StringIds.time_min);

            // After the first unit, zero parts are left out, so 120 shows only the minutes.
            if( iSeconds > 0 ) {
                m_strTime += " " + iSeconds + " " + IconFonts.context.getString(AppResources.StringIds.time_sec);
            }
        }
        else {
            // seconds/3600 equals iHours here. 7200 shows only the hours, and 3660 shows hours and
            // minutes.
            m_strTime = seconds/3600 + " " + IconFonts.context.getString(AppResources.StringIds.time_hour);
            if( iMinutes > 0 ) {
                m_strTime = m_strTime + " " + iMinutes + " " + IconFonts.context.getString(AppResources.StringIds.time_min);
            }

            if ( iSeconds > 0 ) {
                m_strTime += " " + iSeconds + " " + IconFonts.context.getString(AppResources.StringIds.time_sec);
            }
        }

        return m_strTime;
    }
}
