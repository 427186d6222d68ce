package com.ixrovik.presencepro.alarms;

/**
 * What a media player reports about its playback.
 */
public interface PlaybackCallback {
    void onEndReached();
    void onError(int code, String message);
    void onPlaying();
    void onPaused();
    void onStopped();
    void onVideoOutput();
}
