/*
 * Stand-in for the session builder of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served): one shared builder that keeps the settings and
 * builds b_2 sessions from them.
 */
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.gl.SurfaceView;

public class c_2 {

    private static final c_2 INSTANCE = new c_2();

    private b_2.a_2 callback;
    private int camera;
    private int audioEncoder;
    private net.majorkernelpanic.streaming.a.c audioQuality;
    private int videoEncoder;
    private net.majorkernelpanic.streaming.h.c videoQuality;

    public static c_2 a() {
        return INSTANCE;
    }

    public c_2 a(b_2.a_2 callback) {
        this.callback = callback;
        return this;
    }

    /** The preview's view; the stand-in draws no preview in it. */
    public c_2 a(SurfaceView surfaceView) {
        return this;
    }

    /** The camera: 0 back, 1 front. */
    public c_2 c(int camera) {
        this.camera = camera;
        return this;
    }

    /** The preview's orientation in degrees; the stand-in has no preview to turn. */
    public c_2 e(int orientation) {
        return this;
    }

    /** The stand-in opens no camera or microphone, so it needs no context. */
    public c_2 a(Context context) {
        return this;
    }

    /** The audio encoder; 0 sends no audio. */
    public c_2 a(int audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public c_2 a(net.majorkernelpanic.streaming.a.c audioQuality) {
        this.audioQuality = audioQuality;
        return this;
    }

    /** The video encoder; 0 sends no video. */
    public c_2 b(int videoEncoder) {
        this.videoEncoder = videoEncoder;
        return this;
    }

    public c_2 a(net.majorkernelpanic.streaming.h.c videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    /** A new session with these settings. */
    public b_2 b() {
        return new b_2(callback, camera, audioEncoder, audioQuality, videoEncoder, videoQuality);
    }
}
