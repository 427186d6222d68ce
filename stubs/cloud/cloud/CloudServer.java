package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the vendor's cloud service, which is not rebuilt: a small HTTP server on 127.0.0.1
 * that answers the paths of RequestManager's route table from in-memory state built by the
 * requests the app sent before. Tests and the start run it in-process and point the app at
 * {@link #url()} through the app's server-URL setting.
 */
public class CloudServer {

    public interface Route {
        JSONObject handle(Call call);
    }

    /** One request: its parameters (query and JSON body), API key, operation token and user. */
    public static class Call {
        public final JSONObject params;
        public final String apiKey;
        public final String token;
        public final User user;

        Call(JSONObject params, String apiKey, String token, User user) {
            this.params = params;
            this.apiKey = apiKey;
            this.token = token;
            this.user = user;
        }
    }

    /** An account and the per-user state the areas keep. */
    public static class User {
        public final String id;
        public String username;
        public String password;
        public final JSONObject info = new JSONObject();
        public final Map<String, Object> state = new HashMap<String, Object>();

        User(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }

        /** The state an area keeps under the key, set to initial the first time. */
        @SuppressWarnings("unchecked")
        public <T> T state(String key, T initial) {
            if (!state.containsKey(key)) {
                state.put(key, initial);
            }
            return (T) state.get(key);
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Map<String, Boolean> signedInRoutes = new HashMap<String, Boolean>();
    private final Map<String, Integer> answered = new HashMap<String, Integer>();
    final Map<String, User> users = new HashMap<String, User>();
    final Map<String, User> keys = new HashMap<String, User>();
    final Map<String, Function<User, Integer>> totals = new LinkedHashMap<String, Function<User, Integer>>();
    /** Port of the streaming server's websocket (CameraCloud); the other servers are this one. */
    String streamingPort;

    public CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // the emergency notice the splash reads in debug builds: plain text, empty while there is no emergency
        server.createContext("/emergency.txt", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // calls are answered one at a time (serve holds the lock), but a device's long poll may wait for its commands
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        AccountCloud.register(this);
        SocialCloud.register(this);
        RuleCloud.register(this);
        CatalogueCloud.register(this);
        SettingsCloud.register(this);
        DeviceCloud.register(this);
        CameraCloud.register(this);
        DeviceIoCloud.register(this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A route anyone may call. */
    public void on(String verb, String path, Route route) {
        routes.put(verb + " " + path, route);
    }

    /** A route that needs a valid API key: without one it answers error 2. */
    public void onUser(String verb, String path, Route route) {
        on(verb, path, route);
        signedInRoutes.put(verb + " " + path, true);
    }

    /** Web pages under the path, for the app's web views: the HTML the page gives for the request's URI, 404 for null. */
    void page(String path, Function<java.net.URI, String> page) {
        server.createContext(path, exchange -> {
            String html;
            synchronized (this) {
                html = page.apply(exchange.getRequestURI());
            }
            byte[] bytes = html == null ? new byte[0] : html.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(html == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** The route registered for the verb and path, or null, for an area that wraps it. */
    Route route(String verb, String path) {
        return routes.get(verb + " " + path);
    }

    /** Answers a call with the route another area registered, for an area that hands a request on. */
    JSONObject handle(String verb, String path, Call call) {
        Route route = routes.get(verb + " " + path);
        return route == null ? error(29, "not available: " + verb + " " + path) : route.handle(call);
    }

    /** A count the user totals (sync data) report, e.g. "devicesTotal", computed by the area that keeps it. */
    public void total(String name, Function<User, Integer> count) {
        totals.put(name, count);
    }

    /** A new API key for the user. */
    String newKey(User user) {
        String key = UUID.randomUUID().toString();
        keys.put(key, user);
        return key;
    }

    /** Revokes an API key, as a sign-out on another device or an expiry does. */
    public void revoke(String apiKey) {
        keys.remove(apiKey);
    }

    /** How many requests of the verb and path, e.g. "POST /devices", have been answered. */
    public synchronized int answered(String key) {
        return answered.getOrDefault(key, 0);
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", 0);
        reply.put("data", data);
        return reply;
    }

    public static JSONObject ok(Object data, Object obj) {
        JSONObject reply = ok(data);
        reply.put("obj", obj);
        return reply;
    }

    public static JSONObject error(int code, String message) {
        JSONObject reply = new JSONObject();
        reply.put("resultCode", code);
        reply.put("resultCodeMessage", message);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JSONObject params = new JSONObject();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = read(exchange.getRequestBody());
            if ("application/octet-stream".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                // an upload: the parameters came in the query, the body is the file's bytes
                params.put("content", body);
            } else if (body.length > 0) {
                params.putAll(JSON.parseObject(new String(body, "UTF-8")));
            }
            String apiKey = exchange.getRequestHeaders().getFirst("API_KEY");
            Route route = routes.get(key);
            synchronized (this) {
                User user = apiKey == null ? null : keys.get(apiKey);
                if (route == null) {
                    reply = error(29, "not available: " + key);
                } else if (user == null && signedInRoutes.containsKey(key)) {
                    reply = error(2, "Wrong API key");
                } else {
                    reply = route.handle(new Call(params, apiKey, exchange.getRequestHeaders().getFirst("OPERATION_TOKEN"), user));
                }
                answered.merge(key, 1, Integer::sum);
            }
        } catch (RuntimeException e) {
            reply = error(3, "bad request: " + e);
        }
        byte[] bytes = reply.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
