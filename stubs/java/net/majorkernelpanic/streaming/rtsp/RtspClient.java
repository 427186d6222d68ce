/*
 * Stand-in for the RTSP client of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served). It connects to no server: it logs where it was
 * asked to publish and starts and stops its session's streaming, whose callback reports it. Without
 * a session or a server it reports a failed connection (message 1) to its callback.
 */
package net.majorkernelpanic.streaming.rtsp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.majorkernelpanic.streaming.Session;

public class RtspClient {

    /** What the client reports. */
    public interface Callback {
        /** message 1: the connection failed; 3: wrong credentials. */
        void onRtspUpdate(int message, Exception exception);
    }

    private static final String TAG = "libstreaming stand-in";

    private Session session;
    private Callback callback;
    private int transport;
    private String user;
    private String host;
    private int port;
    private String path;
    private boolean streaming;

    public RtspClient() {
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** How the media goes: 0 UDP, 1 TCP. */
    public void setTransportMode(int transport) {
        this.transport = transport;
    }

    public void setCredentials(String user, String password) {
        this.user = user;
    }

    public void setServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setStreamPath(String path) {
        this.path = path;
    }

    /** Starts publishing the session. */
    public void startStream() {
        if (session == null || host == null) {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRtspUpdate(1, new IllegalStateException("no session or server"));
                    }
                });
            }
            return;
        }
        Log.i(TAG, "publish rtsp://" + host + ":" + port + path + " as " + user
                + " over " + (transport == 1 ? "TCP" : "UDP"));
        streaming = true;
        session.startStreaming();
    }

    /** Stops publishing. */
    public void d() {
        if (streaming) {
            streaming = false;
            session.stopStreaming();
        }
    }

    /** True while publishing. */
    public boolean isStreaming() {
        return streaming;
    }
}
