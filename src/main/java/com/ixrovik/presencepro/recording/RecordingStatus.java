/*
 * Shared singleton that tells the encoders when the muxer may be written: isMuxerReady is true
 * only after both markTrackAdded and markSourceReady since the last reset. AudioEncoder marks its
 * track, waits on this, and resets it when it releases.
 */
package com.ixrovik.presencepro.recording;

public class RecordingStatus {
    private static RecordingStatus instance = null;

    private boolean sourceReady = false;
    /**
     * The initial true is overwritten by reset in the constructor, so a new instance starts with
     * both flags false.
     */
    private boolean trackAdded = true;

    private RecordingStatus() {
        reset();
    }

    public static RecordingStatus getInstance() {
        synchronized (RecordingStatus.class) {
            if (instance == null)
                instance = new RecordingStatus();
        }

        return instance;
    }

    public void markTrackAdded() {
        trackAdded = true;
    }

    public void markSourceReady() {
        sourceReady = true;
    }

    public boolean isMuxerReady() {
        return (trackAdded && sourceReady);
    }

    public void reset() {
        trackAdded = sourceReady = false;
    }
}
