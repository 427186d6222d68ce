/*
 * Stand-in for the microphone stream of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served). It records nothing: it logs being switched on
 * and off.
 */
package net.majorkernelpanic.streaming.audio;

import android.util.Log;

import java.io.IOException;

public class AudioStream {

    private final AudioQuality quality;

    public AudioStream(AudioQuality quality) {
        this.quality = quality;
    }

    /** Switches the stream on. */
    public void e() throws IOException {
        Log.i("libstreaming stand-in", "audio on, " + quality);
    }

    /** Switches the stream off. */
    public void f() {
        Log.i("libstreaming stand-in", "audio off");
    }
}
