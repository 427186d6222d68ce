/*
 * Stand-in for the RTSP client of the RTSP camera and microphone publisher the app calls as
 * net.majorkernelpanic.streaming.* (not served). It connects to no server: it logs where it was
 * asked to publish and starts and stops its session's streaming, whose callback reports it. Without
 * a session or a server it reports a failed connection (message 1) to its callback.
 */
package net.majorkernelpanic.streaming.g;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.majorkernelpanic.streaming.b_2;

public class a_2 {

    /** What the client reports. */
    public interface a_3 {
        /** message 1: the connection failed; 3: wrong credentials. */
        void a(int message, Exception exception);
    }

    private static final String TAG = "libstreaming stand-in";

    private b_2 session;
    private a_3 callback;
    private int transport;
    private String user;
    private String host;
    private int port;
    private String path;
    private boolean streaming;

    public a_2() {
    }

    public void a(b_2 session) {
        this.session = session;
    }

    public void a(a_3 callback) {
        this.callback = callback;
    }

    /** How the media goes: 0 UDP, 1 TCP. */
    public void a(int transport) {
        this.transport = transport;
    }

    public void a(String user, String password) {
        this.user = user;
    }

    public void a(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void a(String path) {
        this.path = path;
    }

    /** Starts publishing the session. */
    public void b() {
        if (session == null || host == null) {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(1, new IllegalStateException("no session or server"));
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
    public boolean a() {
        return streaming;
    }
}
