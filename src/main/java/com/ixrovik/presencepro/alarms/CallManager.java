package com.ixrovik.presencepro.alarms;

import android.content.Context;
import android.media.AudioManager;

import com.ixrovik.presencepro.util.Logger;

/**
 * The video call of a viewer with its camera: while the call lasts the phone's audio is set up
 * for two-way talk (communication mode, speaker on, microphone open), and put back as it was when
 * the call ends.
 */
public class CallManager implements VideoCallHandler {

    private static final String TAG = CallManager.class.getSimpleName();

    private final Context context;
    private boolean inCall = false;
    private int previousMode = AudioManager.MODE_NORMAL;
    private boolean previousSpeakerOn = false;

    public CallManager(Context context) {
        this.context = context;
    }

    @Override
    public void startCall(String sessionId) {
        if (inCall) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            previousMode = audioManager.getMode();
            previousSpeakerOn = audioManager.isSpeakerphoneOn();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMicrophoneMute(false);
        }
        inCall = true;
        Logger.logDebug(TAG, "startCall " + sessionId);
    }

    @Override
    public void endCall() {
        if (!inCall) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(previousSpeakerOn);
            audioManager.setMode(previousMode);
        }
        inCall = false;
        Logger.logDebug(TAG, "endCall");
    }

    public boolean isInCall() {
        return inCall;
    }
}
