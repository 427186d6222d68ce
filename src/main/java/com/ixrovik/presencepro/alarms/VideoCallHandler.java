package com.ixrovik.presencepro.alarms;

/**
 * Starts and ends a video call with a camera.
 */
public interface VideoCallHandler {
    void startCall(String sessionId);
    void endCall();
}
