/*
 * Stand-in for the session of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served; it drives the camera, the microphone and the
 * encoders). It captures nothing: it logs what it is asked to do and reports it to its callback on
 * the main looper (preview started; configured and started when g.a_2 starts publishing; stopped),
 * so that the screens go on as with a camera that streams.
 */
package net.majorkernelpanic.streaming;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class b_2 {

    /** What the session reports. */
    public interface a_2 {
        /** The bit rate sent, in bit/s. */
        void a(long bitrate);

        void a(int message, int streamType, Exception e);

        /** The preview started. */
        void a();

        /** The session is configured. */
        void b();

        /** Streaming started. */
        void c();

        /** Streaming stopped. */
        void d();
    }

    static final String TAG = "libstreaming stand-in";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final a_2 callback;
    private final net.majorkernelpanic.streaming.a.c audioQuality;
    private final net.majorkernelpanic.streaming.h.c videoQuality;
    private final net.majorkernelpanic.streaming.a.d audioStream;
    private final net.majorkernelpanic.streaming.h.d videoStream;
    private int camera;
    private boolean flash;
    private boolean streaming;

    b_2(a_2 callback, int camera, int audioEncoder, net.majorkernelpanic.streaming.a.c audioQuality,
            int videoEncoder, net.majorkernelpanic.streaming.h.c videoQuality) {
        this.callback = callback;
        this.camera = camera;
        this.audioQuality = audioQuality;
        this.videoQuality = videoQuality;
        audioStream = audioEncoder != 0 ? new net.majorkernelpanic.streaming.a.d(audioQuality) : null;
        videoStream = videoEncoder != 0 ? new net.majorkernelpanic.streaming.h.d(videoQuality) : null;
    }

    /** What the session sends. */
    public String e() {
        return "camera " + camera + (videoStream != null ? "; video " + videoQuality : "")
                + (audioStream != null ? "; audio " + audioQuality : "");
    }

    /** Starts the camera preview. */
    public void m() {
        Log.i(TAG, "preview from camera " + camera);
        report(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
    }

    /** Stops streaming and lets go of the camera and microphone. */
    public void p() {
        Log.i(TAG, "release");
        stopStreaming();
    }

    /** The microphone stream, or null without an audio encoder. */
    public net.majorkernelpanic.streaming.a.d c() {
        return audioStream;
    }

    /** The camera stream, or null without a video encoder. */
    public net.majorkernelpanic.streaming.h.d d() {
        return videoStream;
    }

    /** Switches the flash on or off. */
    public void o() {
        flash = !flash;
        Log.i(TAG, "flash " + (flash ? "on" : "off"));
    }

    /** Switches between the back (0) and the front (1) camera. */
    public void n() {
        camera = camera == 0 ? 1 : 0;
        Log.i(TAG, "camera " + camera);
    }

    /** True while g.a_2 publishes this session. */
    public boolean g() {
        return streaming;
    }

    /** The app's listener for pictures taken while streaming; this stand-in takes none, so it never calls it. */
    public void a(Object listener) {
    }

    /** Called by g.a_2 when it starts publishing. */
    public void startStreaming() {
        if (streaming) {
            return;
        }
        streaming = true;
        Log.i(TAG, "streaming " + e());
        report(new Runnable() {
            @Override
            public void run() {
                callback.b();
                callback.c();
            }
        });
    }

    /** Called by g.a_2 when it stops publishing. */
    public void stopStreaming() {
        if (!streaming) {
            return;
        }
        streaming = false;
        Log.i(TAG, "streaming stopped");
        report(new Runnable() {
            @Override
            public void run() {
                callback.d();
            }
        });
    }

    private void report(Runnable report) {
        if (callback != null) {
            mainHandler.post(report);
        }
    }
}
