package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import static cloud.AccountCloud.object;

/**
 * Settings in the cloud stand-in: the cloud settings of a device (its app, device-io and
 * streaming servers, all of them this stand-in's own address), the streaming server and
 * session of a camera, the user's properties, the parameters a phone sends as a device (kept on
 * the registered device) and the results of its commands, and the user's files: uploaded as a thumbnail and then the video in
 * chunks, listed, summarised by day, marked favourite or viewed, and deleted.
 */
class SettingsCloud {

    /** The servers the cloud settings name; the stand-in is all of them. */
    private static final List<String> SERVER_TYPES = Arrays.asList("appapi", "deviceio", "streaming");

    /** Properties are listed with this prefix before the name they were written with. */
    private static final String PROPERTY_PREFIX = "ppc.api.";

    private final CloudServer s;
    private int nextFileId = 1;

    private SettingsCloud(CloudServer s) {
        this.s = s;
    }

    static void register(CloudServer s) {
        final SettingsCloud settings = new SettingsCloud(s);
        s.onUser("GET", "/settings/cloud", c -> {
            if (isEmpty(c.params.getString("deviceId"))) {
                return CloudServer.error(3, "no deviceId");
            }
            String type = c.params.getString("type");
            JSONArray servers = new JSONArray();
            for (String t : SERVER_TYPES) {
                if (type == null || type.equals(t)) {
                    servers.add(settings.server(t));
                }
            }
            return CloudServer.ok(new JSONArray(Arrays.<Object>asList(object("name", s.url(), "serverInformation", servers))));
        });
        s.onUser("GET", "/settings/server", c -> {
            String type = c.params.getString("type");
            if (!SERVER_TYPES.contains(type)) {
                return CloudServer.error(29, "no server of type " + type);
            }
            return CloudServer.ok(settings.server(type));
        });
        s.onUser("GET", "/streaming/session", c -> {
            String deviceId = c.params.getString("deviceId");
            if (isEmpty(deviceId)) {
                return CloudServer.error(3, "no deviceId");
            }
            JSONObject sessions = map(c.user, "streamingSessions");
            if (!sessions.containsKey(deviceId)) {
                sessions.put(deviceId, UUID.randomUUID().toString());
            }
            JSONObject server = settings.server("streaming");
            return CloudServer.ok(object("sSessionId", sessions.getString(deviceId),
                    "sVideoServer", server.getString("host") + ":" + server.getString("port")));
        });

        // properties
        s.onUser("GET", "/properties/value", c -> {
            String name = c.params.getString("name");
            if (isEmpty(name)) {
                return CloudServer.error(3, "no property name");
            }
            String value = map(c.user, "properties").getString(name);
            return CloudServer.ok(null, value == null ? "" : value);
        });
        s.onUser("GET", "/properties", c -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Object> property : map(c.user, "properties").entrySet()) {
                list.add(object("sName", PROPERTY_PREFIX + property.getKey(), "sValue", property.getValue()));
            }
            return CloudServer.ok(list);
        });
        s.onUser("PUT", "/properties", c -> {
            String name = c.params.getString("name");
            if (isEmpty(name)) {
                return CloudServer.error(3, "no property name");
            }
            map(c.user, "properties").put(name, c.params.getString("value"));
            return CloudServer.ok(null);
        });

        // the phone as a device: its parameters, those of its motion events, its command results
        s.onUser("POST", "/deviceio/parameters", c -> settings.putParameters(c));
        s.onUser("PUT", "/deviceio/parameters", c -> settings.putParameters(c));
        s.onUser("POST", "/deviceio/responses", c -> {
            String commandId = c.params.getString("commandId");
            if (isEmpty(c.params.getString("deviceId")) || isEmpty(commandId)) {
                return CloudServer.error(3, "no deviceId or commandId");
            }
            map(c.user, "commandResults").put(commandId, c.params.getString("result"));
            return CloudServer.ok(null);
        });

        // files
        s.onUser("POST", "/files/thumbnail", c -> {
            String deviceId = c.params.getString("deviceId");
            if (isEmpty(deviceId) || c.params.get("content") == null) {
                return CloudServer.error(3, "no deviceId or no thumbnail");
            }
            String ext = c.params.getString("ext") == null ? "mp4" : c.params.getString("ext");
            int id = settings.nextFileId++;
            JSONObject file = object("sId", String.valueOf(id), "sType", ext.equals("mp4") ? "1" : "2",
                    "sName", id + "." + ext, "sCreationDate", iso(System.currentTimeMillis()),
                    "isViewed", false, "isFavourite", false,
                    "isIncomplete", !"false".equals(c.params.getString("incomplete")), "isThumbnail", true);
            file.put("creationMs", System.currentTimeMillis());
            file.put("deviceId", deviceId);
            file.put("duration", c.params.getString("duration"));
            file.put("thumbnail", c.params.getBytes("content"));
            file.put("content", new ByteArrayOutputStream());
            file.put("chunks", 0);
            files(c.user).put(file.getString("sId"), file);
            return CloudServer.ok(object("fileRef", id));
        });
        s.onUser("POST", "/files/content", c -> {
            String first = c.params.getString("newFileId");
            JSONObject file = files(c.user).getJSONObject(first != null ? first : c.params.getString("fileId"));
            if (file == null || c.params.get("content") == null) {
                return CloudServer.error(3, "unknown file or no content");
            }
            // the first chunk comes without an index, the next ones count from 1
            int index = first != null ? 0 : c.params.getIntValue("index");
            if (index != file.getIntValue("chunks")) {
                return CloudServer.error(3, "chunk " + index + " out of order, expected " + file.getIntValue("chunks"));
            }
            byte[] content = c.params.getBytes("content");
            ((ByteArrayOutputStream) file.get("content")).write(content, 0, content.length);
            file.put("chunks", index + 1);
            file.put("isIncomplete", !"false".equals(c.params.getString("incomplete")));
            return CloudServer.ok(object("fileRef", file.getIntValue("sId")));
        });
        s.onUser("GET", "/files", c -> {
            List<JSONObject> list;
            try {
                list = settings.newestFirst(c.user, date(c.params.getString("startDate")), date(c.params.getString("endDate")));
            } catch (ParseException e) {
                return CloudServer.error(3, "bad date: " + e.getMessage());
            }
            int offset = c.params.getString("offset") == null ? 0 : c.params.getIntValue("offset");
            return CloudServer.ok(settings.fileInfo(c, list.subList(Math.min(offset, list.size()), list.size())));
        });
        s.onUser("GET", "/files/last", c -> {
            List<JSONObject> list = settings.newestFirst(c.user, null, null);
            if ("asc".equals(c.params.getString("order"))) {
                Collections.reverse(list);
            }
            int offset = Math.min(c.params.getIntValue("offset"), list.size());
            int count = c.params.getString("count") == null ? list.size() : c.params.getIntValue("count");
            return CloudServer.ok(settings.fileInfo(c, list.subList(offset, Math.min(offset + count, list.size()))));
        });
        s.onUser("GET", "/files/aggregated", c -> {
            List<JSONObject> list;
            try {
                list = settings.newestFirst(c.user, null, date(c.params.getString("endDate")));
            } catch (ParseException e) {
                return CloudServer.error(3, "bad date: " + e.getMessage());
            }
            int rows = c.params.getString("rowCount") == null ? Integer.MAX_VALUE : c.params.getIntValue("rowCount");
            Map<String, Long> days = new LinkedHashMap<String, Long>();
            for (JSONObject file : list) {
                long day = file.getLongValue("creationMs") / 86400000L * 86400000L;
                if (days.size() < rows || days.containsKey(iso(day))) {
                    days.put(iso(day), day);
                }
            }
            JSONArray summary = new JSONArray();
            for (Map.Entry<String, Long> day : days.entrySet()) {
                summary.add(object("date", day.getKey(), "dateMs", day.getValue()));
            }
            JSONObject oldest = list.isEmpty() ? null : list.get(list.size() - 1);
            return CloudServer.ok(object("fileCount", list.size(),
                    "startDate", oldest == null ? null : oldest.getString("sCreationDate"),
                    "startDateMs", oldest == null ? 0 : oldest.getLongValue("creationMs"),
                    "summaryModelList", summary));
        });
        s.onUser("PUT", "/files", c -> {
            JSONObject file = files(c.user).getJSONObject(c.params.getString("fileId"));
            if (file == null) {
                return CloudServer.error(3, "unknown file " + c.params.getString("fileId"));
            }
            String mark = "5".equals(c.params.getString("action")) ? "isFavourite"
                    : "6".equals(c.params.getString("action")) ? "isViewed" : null;
            if (mark == null) {
                return CloudServer.error(3, "unknown action " + c.params.getString("action"));
            }
            file.put(mark, "true".equals(c.params.getString("value")));
            return CloudServer.ok(null);
        });
        s.onUser("DELETE", "/files", c -> {
            String fileId = c.params.getString("fileId");
            if (isEmpty(fileId)) {
                files(c.user).values().removeIf(file -> !((JSONObject) file).getBooleanValue("isFavourite"));
            } else if (files(c.user).remove(fileId) == null) {
                return CloudServer.error(3, "unknown file " + fileId);
            }
            return CloudServer.ok(null);
        });
        s.total("filesTotal", user -> files(user).size());
    }

    /** A server of the given type: this stand-in's own host and port, without SSL. */
    private JSONObject server(String type) {
        URI url = URI.create(s.url());
        String port = "streaming".equals(type) && s.streamingPort != null ? s.streamingPort : String.valueOf(url.getPort());
        return object("type", type, "host", url.getHost(), "port", port, "ssl", "false");
    }

    /**
     * The parameters a phone sends for itself as a device ("DeviceId" or "deviceId") are set on
     * that registered device, as the app's commands set them.
     */
    private JSONObject putParameters(CloudServer.Call c) {
        String deviceId = c.params.getString("DeviceId") != null ? c.params.getString("DeviceId") : c.params.getString("deviceId");
        JSONArray sent = c.params.getJSONArray("params");
        JSONObject params = object("deviceId", deviceId, "params", sent == null ? new JSONArray() : sent);
        return s.handle("PUT", "/devices/parameters", new CloudServer.Call(params, c.apiKey, c.token, c.user));
    }

    /** The names the user gave the devices, by device id. */
    private Map<String, String> deviceNames(CloudServer.Call c) {
        Map<String, String> names = new HashMap<String, String>();
        JSONObject reply = s.handle("GET", "/devices", c);
        if (reply.getIntValue("resultCode") == 0) {
            for (Object o : reply.getJSONObject("data").getJSONArray("devices")) {
                names.put(((JSONObject) o).getString("id"), ((JSONObject) o).getString("desc"));
            }
        }
        return names;
    }

    /** The user's files created from start to end (either null for no limit), newest first. */
    private List<JSONObject> newestFirst(CloudServer.User user, Date start, Date end) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : files(user).values()) {
            JSONObject file = (JSONObject) o;
            long created = file.getLongValue("creationMs");
            if ((start == null || created >= start.getTime()) && (end == null || created <= end.getTime())) {
                list.add(file);
            }
        }
        list.sort((a, b) -> a.getLongValue("creationMs") != b.getLongValue("creationMs")
                ? Long.compare(b.getLongValue("creationMs"), a.getLongValue("creationMs"))
                : Integer.compare(b.getIntValue("sId"), a.getIntValue("sId")));
        return list;
    }

    /** The files as the app reads them, with the key its file links carry. */
    private JSONObject fileInfo(CloudServer.Call c, List<JSONObject> list) {
        Map<String, String> deviceNames = deviceNames(c);
        JSONObject keys = map(c.user, "fileKey");
        if (!keys.containsKey("key")) {
            keys.put("key", UUID.randomUUID().toString());
        }
        JSONArray fileList = new JSONArray();
        for (JSONObject file : list) {
            JSONObject shown = new JSONObject(true);
            for (String key : Arrays.asList("sId", "sType", "sName", "sCreationDate", "isViewed", "isFavourite",
                    "isIncomplete", "isThumbnail")) {
                shown.put(key, file.get(key));
            }
            shown.put("size", ((ByteArrayOutputStream) file.get("content")).size());
            shown.put("deviceInfoList", new JSONArray(Arrays.<Object>asList(
                    object("sDeviceId", file.getString("deviceId"), "sDescription", deviceNames.get(file.getString("deviceId"))))));
            fileList.add(shown);
        }
        return object("sTempKey", keys.getString("key"), "fileList", fileList);
    }

    private static JSONObject files(CloudServer.User user) {
        return map(user, "files");
    }

    private static JSONObject map(CloudServer.User user, String name) {
        return user.state(name, new JSONObject(true));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String iso(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    private static Date date(String iso) throws ParseException {
        if (isEmpty(iso)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(iso);
    }
}
