/*
 * Stand-in for the WebSocket connection of the WebSocket client library the app calls as a.a.a.*
 * (not served). It hands on to Java-WebSocket (org.java_websocket) and reports to the observer on
 * the main looper, as the app's screens expect.
 */
package a.a.a;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;

public class d implements c {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private URI uri;
    private c.a_2 observer;
    private Client client;

    public d() {
    }

    @Override
    public void a(URI uri, c.a_2 observer) throws e {
        if (a()) {
            throw new e("already connected");
        }
        this.uri = uri;
        this.observer = observer;
        open();
    }

    @Override
    public boolean a() {
        return client != null && client.isOpen();
    }

    @Override
    public void b() {
        if (client != null) {
            client.close();
        }
    }

    @Override
    public boolean c() {
        if (uri == null || observer == null) {
            return false;
        }
        b();
        try {
            open();
        } catch (e ex) {
            return false;
        }
        return true;
    }

    /** A message for a connection that is not open goes nowhere, as on a closed socket. */
    @Override
    public void a(String payload) {
        if (a()) {
            client.send(payload);
        }
    }

    private void open() throws e {
        client = new Client(uri, observer);
        try {
            client.connect();
        } catch (IllegalStateException ex) {
            throw new e(ex.getMessage());
        }
    }

    private class Client extends WebSocketClient {

        private final c.a_2 observer;

        Client(URI uri, c.a_2 observer) {
            super(uri);
            this.observer = observer;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.a();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.a(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.b(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final c.a_2.a_3 notification;
            if (code == CloseFrame.NORMAL) {
                notification = c.a_2.a_3.CLOSE;
            } else if (code == CloseFrame.NEVER_CONNECTED) {
                notification = c.a_2.a_3.CANNOT_CONNECT;
            } else if (code == CloseFrame.PROTOCOL_ERROR) {
                notification = c.a_2.a_3.PROTOCOL_ERROR;
            } else {
                notification = c.a_2.a_3.CONNECTION_LOST;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.a(notification, reason);
                }
            });
        }

        /** Java-WebSocket follows every error with onClose, which reports it. */
        @Override
        public void onError(Exception ex) {
        }
    }
}
