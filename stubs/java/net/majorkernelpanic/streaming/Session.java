/*
 * Stand-in for the session of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served; it drives the camera, the microphone and the
 * encoders). It captures nothing: it logs what it is asked to do and reports it to its callback on
 * the main looper (preview started; configured and started when RtspClient starts publishing; stopped),
 * so that the screens go on as with a camera that streams.
 */
package net.majorkernelpanic.streaming;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Session {

    /** What the session reports. */
    public interface Callback {
        /** The bit rate sent, in bit/s. */
        void onBitrateUpdate(long bitrate);

        void onSessionError(int message, int streamType, Exception e);

        /** The preview started. */
        void onPreviewStarted();

        /** The session is configured. */
        void onSessionConfigured();

        /** Streaming started. */
        void onSessionStarted();

        /** Streaming stopped. */
        void onSessionStopped();
    }

    static final String TAG = "libstreaming stand-in";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private final net.majorkernelpanic.streaming.audio.AudioQuality audioQuality;
    private final net.majorkernelpanic.streaming.video.VideoQuality videoQuality;
    private final net.majorkernelpanic.streaming.audio.AudioStream audioStream;
    private final net.majorkernelpanic.streaming.video.VideoStream videoStream;
    private int camera;
    private boolean flash;
    private boolean streaming;

    Session(Callback callback, int camera, int audioEncoder, net.majorkernelpanic.streaming.audio.AudioQuality audioQuality,
            int videoEncoder, net.majorkernelpanic.streaming.video.VideoQuality videoQuality) {
        this.callback = callback;
        this.camera = camera;
        this.audioQuality = audioQuality;
        this.videoQuality = videoQuality;
        audioStream = audioEncoder != 0 ? new net.majorkernelpanic.streaming.audio.AudioStream(audioQuality) : null;
        videoStream = videoEncoder != 0 ? new net.majorkernelpanic.streaming.video.VideoStream(videoQuality) : null;
    }

    /** What the session sends. */
    public String getSessionDescription() {
        return "camera " + camera + (videoStream != null ? "; video " + videoQuality : "")
                + (audioStream != null ? "; audio " + audioQuality : "");
    }

    /** Starts the camera preview. */
    public void startPreview() {
        Log.i(TAG, "preview from camera " + camera);
        report(new Runnable() {
            @Override
            public void run() {
                callback.onPreviewStarted();
            }
        });
    }

    /** Stops streaming and lets go of the camera and microphone. */
    public void release() {
        Log.i(TAG, "release");
        stopStreaming();
    }

    /** The microphone stream, or null without an audio encoder. */
    public net.majorkernelpanic.streaming.audio.AudioStream getAudioTrack() {
        return audioStream;
    }

    /** The camera stream, or null without a video encoder. */
    public net.majorkernelpanic.streaming.video.VideoStream getVideoTrack() {
        return videoStream;
    }

    /** Switches the flash on or off. */
    public void toggleFlash() {
        flash = !flash;
        Log.i(TAG, "flash " + (flash ? "on" : "off"));
    }

    /** Switches between the back (0) and the front (1) camera. */
    public void switchCamera() {
        camera = camera == 0 ? 1 : 0;
        Log.i(TAG, "camera " + camera);
    }

    /** True while RtspClient publishes this session. */
    public boolean isStreaming() {
        return streaming;
    }

    /** The app's listener for pictures taken while streaming; this stand-in takes none, so it never calls it. */
    public void a(Object listener) {
    }

    /** Called by RtspClient when it starts publishing. */
    public void startStreaming() {
        if (streaming) {
            return;
        }
        streaming = true;
        Log.i(TAG, "streaming " + getSessionDescription());
        report(new Runnable() {
            @Override
            public void run() {
                callback.onSessionConfigured();
                callback.onSessionStarted();
            }
        });
    }

    /** Called by RtspClient when it stops publishing. */
    public void stopStreaming() {
        if (!streaming) {
            return;
        }
        streaming = false;
        Log.i(TAG, "streaming stopped");
        report(new Runnable() {
            @Override
            public void run() {
                callback.onSessionStopped();
            }
        });
    }

    private void report(Runnable report) {
        if (callback != null) {
            mainHandler.post(report);
        }
    }
}
