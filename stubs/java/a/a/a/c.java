/*
 * Stand-in for the WebSocket interface of the WebSocket client library the app calls as a.a.a.*
 * (not served). a.a.a.d implements it over Java-WebSocket (org.java_websocket).
 */
package a.a.a;

import java.net.URI;

public interface c {

    /** Connects to the URI and reports to the observer. */
    void a(URI uri, a_2 observer) throws e;

    /** True while the connection is open. */
    boolean a();

    /** Closes the connection. */
    void b();

    /** Connects again to the last URI, with the last observer; false if there was none. */
    boolean c();

    /** Sends a text message. */
    void a(String payload);

    /** Receives what happens on a connection. */
    interface a_2 {

        /** Why a connection closed. */
        enum a_3 {
            CLOSE,
            CANNOT_CONNECT,
            CONNECTION_LOST,
            PROTOCOL_ERROR
        }

        /** The connection is open. */
        void a();

        /** The connection closed. */
        void a(a_3 code, String reason);

        /** A text message arrived. */
        void a(String payload);

        /** A text message arrived as raw UTF-8 (not delivered by this stand-in: text arrives as a(String)). */
        void a(byte[] payload);

        /** A binary message arrived. */
        void b(byte[] payload);
    }
}
