/*
 * Stand-in for the session builder of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served): one shared builder that keeps the settings and
 * builds Session objects from them.
 */
package net.majorkernelpanic.streaming;

import android.content.Context;

import net.majorkernelpanic.streaming.gl.SurfaceView;

public class SessionBuilder {

    private static final SessionBuilder INSTANCE = new SessionBuilder();

    private Session.Callback callback;
    private int camera;
    private int audioEncoder;
    private net.majorkernelpanic.streaming.audio.AudioQuality audioQuality;
    private int videoEncoder;
    private net.majorkernelpanic.streaming.video.VideoQuality videoQuality;

    public static SessionBuilder getInstance() {
        return INSTANCE;
    }

    public SessionBuilder setCallback(Session.Callback callback) {
        this.callback = callback;
        return this;
    }

    /** The preview's view; the stand-in draws no preview in it. */
    public SessionBuilder setSurfaceView(SurfaceView surfaceView) {
        return this;
    }

    /** The camera: 0 back, 1 front. */
    public SessionBuilder setCamera(int camera) {
        this.camera = camera;
        return this;
    }

    /** The preview's orientation in degrees; the stand-in has no preview to turn. */
    public SessionBuilder setPreviewOrientation(int orientation) {
        return this;
    }

    /** The stand-in opens no camera or microphone, so it needs no context. */
    public SessionBuilder setContext(Context context) {
        return this;
    }

    /** The audio encoder; 0 sends no audio. */
    public SessionBuilder setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setAudioQuality(net.majorkernelpanic.streaming.audio.AudioQuality audioQuality) {
        this.audioQuality = audioQuality;
        return this;
    }

    /** The video encoder; 0 sends no video. */
    public SessionBuilder setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setVideoQuality(net.majorkernelpanic.streaming.video.VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    /** A new session with these settings. */
    public Session build() {
        return new Session(callback, camera, audioEncoder, audioQuality, videoEncoder, videoQuality);
    }
}
