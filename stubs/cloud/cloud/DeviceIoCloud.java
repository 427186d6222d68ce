package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static cloud.AccountCloud.object;

/**
 * A phone as a device in the cloud stand-in: the parameters the app sets on a device (171) are
 * also queued as commands for it, and the device's long poll (GET /deviceio/mljson?id=<deviceId>)
 * takes them, one line of JSON {"resultCode":0,"data":{"commands":[{"commandId","name","value"}]}}.
 * A poll waits for commands as long as its timeout says, at most MAX_WAIT_SECONDS, and then
 * answers with none; timeout=0 ends a poll at once. While it waits, the stand-in serves other
 * calls. The parameters a phone reports about itself (500/501/700) are not commands and are not
 * queued.
 */
class DeviceIoCloud {

    private static final int MAX_WAIT_SECONDS = 30;

    private final Map<String, JSONArray> queues = new HashMap<String, JSONArray>();
    /** Devices whose waiting poll a poll with timeout=0 ended. */
    private final Set<String> stopped = new HashSet<String>();
    private int nextCommandId = 1;
    /** True while a phone's own parameters are being stored. */
    private boolean reporting;

    static void register(CloudServer s) {
        final DeviceIoCloud io = new DeviceIoCloud();
        final CloudServer.Route setParameters = s.route("PUT", "/devices/parameters");
        s.onUser("PUT", "/devices/parameters", c -> {
            JSONObject reply = setParameters.handle(c);
            JSONArray sent = c.params.getJSONArray("params");
            if (!io.reporting && reply.getIntValue("resultCode") == 0 && sent != null) {
                io.queue(c.params.getString("deviceId"), sent);
                synchronized (s) {
                    s.notifyAll();
                }
            }
            return reply;
        });
        for (String verb : new String[]{"POST", "PUT"}) {
            final CloudServer.Route report = s.route(verb, "/deviceio/parameters");
            s.onUser(verb, "/deviceio/parameters", c -> {
                io.reporting = true;
                try {
                    return report.handle(c);
                } finally {
                    io.reporting = false;
                }
            });
        }
        s.on("GET", "/deviceio/mljson", c -> {
            String deviceId = c.params.getString("id");
            if (deviceId == null || deviceId.isEmpty()) {
                return CloudServer.error(3, "no device id");
            }
            JSONArray commands = new JSONArray();
            int timeout = c.params.getString("timeout") == null ? 0 : c.params.getIntValue("timeout");
            if (timeout > 0) {
                long until = System.currentTimeMillis() + Math.min(timeout, MAX_WAIT_SECONDS) * 1000L;
                synchronized (s) {
                    io.stopped.remove(deviceId);
                    long left;
                    while (!io.queues.containsKey(deviceId) && !io.stopped.contains(deviceId)
                            && (left = until - System.currentTimeMillis()) > 0) {
                        try {
                            s.wait(left);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                }
                JSONArray queued = io.queues.remove(deviceId);
                if (queued != null) {
                    commands = queued;
                }
            } else {
                synchronized (s) {
                    io.stopped.add(deviceId);
                    s.notifyAll();
                }
            }
            return CloudServer.ok(object("commands", commands));
        });
    }

    private void queue(String deviceId, JSONArray parameters) {
        JSONArray queued = queues.get(deviceId);
        if (queued == null) {
            queued = new JSONArray();
            queues.put(deviceId, queued);
        }
        for (Object o : parameters) {
            JSONObject parameter = (JSONObject) o;
            queued.add(object("commandId", String.valueOf(nextCommandId++), "name", parameter.getString("name"),
                    "value", parameter.getString("value")));
        }
    }
}
