package com.ixrovik.presencepro.views.camera;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.models.PPStreamingInfo;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Another phone in a viewer's camera session, on the cloud stand-in's streaming socket: it keeps
 * the settings the session hands it and can send its own, as the camera does.
 */
public class SessionPeer extends WebSocketClient {

    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    private SessionPeer(URI uri) {
        super(uri);
    }

    /** Joins the session the viewer's stream info names. */
    public static SessionPeer join(PPStreamingInfo info) throws Exception {
        SessionPeer peer = new SessionPeer(new URI("ws://" + info.sWebsocketServer + ":" + info.sWebsocketPort + "/streaming/viewer"));
        if (!peer.connectBlocking(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no streaming socket");
        }
        peer.send("{\"sessionId\":\"" + info.sSessionId + "\",\"params\":[]}");
        return peer;
    }

    /** The last value the session handed on for the setting, or null. */
    public String value(String name) {
        return values.get(name);
    }

    /** Sends one setting to the session, as the camera reports a change. */
    public void set(String name, String value) {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("value", value);
        JSONArray params = new JSONArray();
        params.add(param);
        JSONObject message = new JSONObject();
        message.put("params", params);
        send(message.toJSONString());
    }

    @Override
    public void onMessage(String text) {
        JSONArray params = JSON.parseObject(text).getJSONArray("params");
        for (int i = 0; params != null && i < params.size(); i++) {
            JSONObject param = params.getJSONObject(i);
            values.put(param.getString("name"), param.getString("value"));
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
