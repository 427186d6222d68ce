/*
 * Stand-in for the camera stream of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served). It films nothing: it logs being switched on and
 * off, and answers a focus request as focused.
 */
package net.majorkernelpanic.streaming.video;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

public class VideoStream {

    private final VideoQuality quality;

    public VideoStream(VideoQuality quality) {
        this.quality = quality;
    }

    /** Switches the stream on. */
    public void e() throws IOException {
        Log.i("libstreaming stand-in", "video on, " + quality);
    }

    /** Switches the stream off. */
    public void f() {
        Log.i("libstreaming stand-in", "video off");
    }

    /** Focuses the camera; there is none, so the callback hears "focused" (with no camera). */
    public void a(final Camera.AutoFocusCallback callback) {
        Log.i("libstreaming stand-in", "auto focus");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAutoFocus(true, null);
            }
        });
    }
}
