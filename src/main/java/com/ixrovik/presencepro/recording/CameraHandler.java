/*
 * Runs on the handler's looper thread and passes each message payload to a frame listener: what 0
 * carries the SurfaceTexture that CameraRenderer posts from onSurfaceCreated, and what 1 carries a
 * byte array of frame data.
 */
package com.ixrovik.presencepro.recording;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.presencepro.alarms.CameraInterface;
import com.ixrovik.presencepro.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Handles camera messages posted from other threads and forwards them to the frame listener.
 */
public class CameraHandler extends Handler {
    public static final String TAG = CameraHandler.class.getSimpleName();

    // Weak reference to the frame listener.
    private WeakReference<CameraInterface.FrameListener> ownerRef;

    public CameraHandler(CameraInterface.FrameListener listener) {
        // Only a weak reference is kept, so once the listener has been collected, handleMessage
        // logs and drops messages instead of delivering them.
        ownerRef = new WeakReference<>(listener);
    }

    /**
     * Here we receive the messages
     * @param inputMessage
     */
    @Override
    public void handleMessage(Message inputMessage) {
        int what = inputMessage.what;

        Logger.logDebug(CameraHandler.TAG, "CameraHandler [" + this + "]: what=" + what);

        CameraInterface.FrameListener frameListener = ownerRef.get();
        if (frameListener == null) {
            Logger.logDebug(CameraHandler.TAG, "CameraHandler.handleMessage: activity is null");
            return;
        }

        switch (what) {
            case 0:
                SurfaceTexture texture = (SurfaceTexture)inputMessage.obj;
                frameListener.handleSurfaceTexture(texture);
                break;
            case 1:
                byte[] bytes = (byte[]) inputMessage.obj;
                frameListener.handleFrameData(bytes);
                break;
            default:
                // Any other what value throws, so a new message code needs its own case here.
                throw new RuntimeException("unknown msg " + what);
        }
    }

}
