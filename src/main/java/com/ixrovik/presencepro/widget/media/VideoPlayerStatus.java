package com.ixrovik.presencepro.widget.media;

/**
 * The state of the one video player of the videos screen: 0 idle, 1 preparing, 2 prepared,
 * 3 playing, 4 paused, 5 completed, -1 error. The rows start no playback while it is 1 to 4.
 */
public class VideoPlayerStatus {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    public static int currentState = STATE_IDLE;
}
