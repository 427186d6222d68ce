/*
 * Stand-in for the checked exception of the WebSocket client library the app calls as a.a.a.*
 * (not served): thrown by a.a.a.d when a connection cannot be started.
 */
package a.a.a;

public class e extends Exception {

    public e(String message) {
        super(message);
    }
}
