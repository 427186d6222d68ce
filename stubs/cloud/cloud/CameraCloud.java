package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The streaming server's websocket in the cloud stand-in (/streaming/viewer), on its own port on
 * 127.0.0.1: the cloud settings name that port for the "streaming" server. A viewer opens a
 * session with {"sessionId":..,"params":[]} and is answered as the camera would: the stream is on,
 * the number of viewers, and the camera settings viewers sent before. Settings a viewer sends as
 * {"params":[{"name","value"}]} are kept for the session and passed on to its other viewers when
 * they change; {"requestAllParams":true} answers with all of them; {"leaveSession":true} leaves.
 * Commands that set nothing (focus, photo, robot moves, ping replies, the time zone) are not kept.
 */
class CameraCloud extends WebSocketServer {

    private static final List<String> NOT_KEPT = Arrays.asList("pingPong", "timeZoneId", "cameraFocus",
            "cameraCaptureImage", "robotMotionDirection", "robotOrientation");

    /** Settings by session id, in the order they were first sent. */
    private final Map<String, Map<String, String>> settings = new HashMap<String, Map<String, String>>();
    /** Viewers by session id. */
    private final Map<String, Set<WebSocket>> viewers = new HashMap<String, Set<WebSocket>>();
    private final CountDownLatch started = new CountDownLatch(1);

    private CameraCloud() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
        setDaemon(true);
    }

    static void register(CloudServer s) {
        CameraCloud camera = new CameraCloud();
        camera.start();
        try {
            camera.started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        s.streamingPort = String.valueOf(camera.getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/streaming/viewer")) {
            conn.close(1008, "no such path");
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JSONObject message;
        try {
            message = JSON.parseObject(text);
        } catch (RuntimeException e) {
            return;
        }
        if (message == null) {
            return;
        }
        String sessionId = message.getString("sessionId");
        if (sessionId != null) {
            leave(conn);
            conn.setAttachment(sessionId);
            session(sessionId).add(conn);
            JSONArray params = new JSONArray();
            params.add(param("viewerCount", String.valueOf(session(sessionId).size())));
            params.add(param("ppc.streamStatus", "1"));
            params.addAll(stored(sessionId));
            conn.send(reply(params));
            relay(conn, sessionId, viewerCount(sessionId));
            return;
        }
        String joined = conn.getAttachment();
        if (joined == null) {
            return;
        }
        if (message.getBooleanValue("leaveSession")) {
            leave(conn);
            return;
        }
        if (message.getBooleanValue("requestAllParams")) {
            conn.send(reply(stored(joined)));
            return;
        }
        JSONArray sent = message.getJSONArray("params");
        JSONArray changed = new JSONArray();
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject p = sent.getJSONObject(i);
            String name = p.getString("name");
            String value = p.getString("value");
            if (name == null || NOT_KEPT.contains(name)) {
                continue;
            }
            Map<String, String> kept = settings(joined);
            if (value != null && !value.equals(kept.get(name))) {
                kept.put(name, value);
                changed.add(param(name, value));
            }
        }
        if (!changed.isEmpty()) {
            relay(conn, joined, changed);
        }
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        leave(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    private void leave(WebSocket conn) {
        String sessionId = conn.getAttachment();
        if (sessionId == null) {
            return;
        }
        conn.setAttachment(null);
        session(sessionId).remove(conn);
        relay(conn, sessionId, viewerCount(sessionId));
    }

    /** Sends params to the session's viewers other than from. */
    private void relay(WebSocket from, String sessionId, JSONArray params) {
        String text = reply(params);
        for (WebSocket other : session(sessionId)) {
            if (other != from && other.isOpen()) {
                other.send(text);
            }
        }
    }

    private JSONArray viewerCount(String sessionId) {
        JSONArray params = new JSONArray();
        params.add(param("viewerCount", String.valueOf(session(sessionId).size())));
        return params;
    }

    private JSONArray stored(String sessionId) {
        JSONArray params = new JSONArray();
        for (Map.Entry<String, String> kept : settings(sessionId).entrySet()) {
            params.add(param(kept.getKey(), kept.getValue()));
        }
        return params;
    }

    private Set<WebSocket> session(String sessionId) {
        if (!viewers.containsKey(sessionId)) {
            viewers.put(sessionId, new HashSet<WebSocket>());
        }
        return viewers.get(sessionId);
    }

    private Map<String, String> settings(String sessionId) {
        if (!settings.containsKey(sessionId)) {
            settings.put(sessionId, new LinkedHashMap<String, String>());
        }
        return settings.get(sessionId);
    }

    private static JSONObject param(String name, String value) {
        JSONObject p = new JSONObject();
        p.put("name", name);
        p.put("value", value);
        return p;
    }

    private static String reply(JSONArray params) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", 0);
        reply.put("params", params);
        return reply.toJSONString();
    }
}
