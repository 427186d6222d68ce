package com.ixrovik.presencepro.widget.timline;

import android.graphics.Color;

/**
 * Colours shared by the app's dial and timeline widgets.
 */
public class TimelineColors {

    /** The dial's track. */
    public static int CIRCLE_COLOR = Color.rgb(0xCC, 0xCC, 0xCC);

    /** The filled part of the dial. */
    public static int PROGRESS_COLOR = Color.rgb(0x1E, 0x88, 0xE5);
}
