package com.ixrovik.presencepro.alarms;

/**
 * What a camera viewer hears from its stream player. Each viewer overrides the reports it uses.
 */
public interface CameraViewerListener {

    /** The player reached the stream server. */
    default void onPlayerConnected(String message) {}

    /** A message from the player, e.g. that it is playing. */
    default void onPlayerMessage(String message) {}

    /** A warning from the player that does not stop playback. */
    default void onPlayerWarning(String warning) {}

    /** The stream ended or stopped. */
    default void onPlayerReachEnd() {}

    /** The player failed. */
    default void onPlayerEngineError(String message) {}

    /** The first video frames are shown. */
    default void onStreamReady() {}

    /** The first video frames are shown (the same moment as onStreamReady). */
    default void onPlayerStartVideo() {}
}
