package com.ixrovik.presencepro.controls;

/**
 * Directions a user gives to move a robot camera.
 */
public class DirectionPad {

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_UP = 1;
    public static final int DIRECTION_DOWN = 2;
    public static final int DIRECTION_LEFT = 3;
    public static final int DIRECTION_RIGHT = 4;

    /**
     * Hears a direction and its angle in degrees (0 is right, 90 up, counter-clockwise).
     */
    public interface DirectionListener {
        void onDirection(int direction, int angle);
    }
}
