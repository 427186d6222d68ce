package com.ixrovik.virtuoso.models;

/**
 * A streaming session with a camera. The session id and video server come from the server; the
 * viewer fills in the websocket server it was given.
 */
public class PPStreamingInfo {

    /**
     * Id of the session, also the user and password of the video stream.
     */
    public String sSessionId;

    /**
     * The video server as "host:port".
     */
    public String sVideoServer;

    /**
     * Host of the websocket server.
     */
    public String sWebsocketServer;

    /**
     * Port of the websocket server.
     */
    public String sWebsocketPort;

    /**
     * Whether the websocket server uses SSL.
     */
    public boolean bWebsocketServerSsl;
}
