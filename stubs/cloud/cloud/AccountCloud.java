package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts in the cloud stand-in: operation tokens, sign-up, sign-in (by password and by key),
 * sign-out, user info and its update, locations and their mode, terms of service, countries,
 * password reset, badges, UI screens, sync totals and notifications.
 */
class AccountCloud {

    static final int LOCK_AFTER_FAILURES = 5;
    static final long LOCK_MS = 15 * 60 * 1000L;
    static final List<String> MODES = Arrays.asList("HOME", "AWAY", "STAY", "TEST", "SLEEP", "VACATION");

    private static final Set<String> tokens = new HashSet<String>();

    static void register(final CloudServer s) {
        s.on("GET", "/tokens", c -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            return CloudServer.ok(object("token", token));
        });
        s.on("POST", "/users", c -> {
            if (c.token == null || !tokens.remove(c.token)) {
                return CloudServer.error(3, "operation token missing or used");
            }
            String username = c.params.getString("username");
            if (username == null || c.params.getString("password") == null) {
                return CloudServer.error(3, "username and password are required");
            }
            if (s.users.containsKey(username.toLowerCase())) {
                return CloudServer.error(20, "user " + username + " exists already");
            }
            CloudServer.User user = new CloudServer.User(String.valueOf(s.users.size() + 1), username, c.params.getString("password"));
            user.info.put("sUserInfoName", username);
            user.info.put("sUserEmail", c.params.getString("email"));
            user.info.put("appName", c.params.getString("appName"));
            s.users.put(username.toLowerCase(), user);
            addLocation(user, "home");
            return signedIn(s, user);
        });
        s.on("GET", "/login", c -> {
            String username = c.params.getString("username");
            CloudServer.User user = username == null ? null : s.users.get(username.toLowerCase());
            if (user == null) {
                return CloudServer.error(12, "bad username or password");
            }
            long lockedUntil = user.state.containsKey("lockedUntil") ? (Long) user.state.get("lockedUntil") : 0;
            if (lockedUntil > System.currentTimeMillis()) {
                JSONObject reply = CloudServer.error(16, "account locked");
                reply.put("obj", object("lockTime", lockedUntil).toJSONString());
                return reply;
            }
            if (!user.password.equals(c.params.getString("password"))) {
                int failures = user.state.containsKey("failures") ? (Integer) user.state.get("failures") + 1 : 1;
                user.state.put("failures", failures);
                if (failures >= LOCK_AFTER_FAILURES) {
                    user.state.put("lockedUntil", System.currentTimeMillis() + LOCK_MS);
                    user.state.put("failures", 0);
                }
                return CloudServer.error(12, "bad username or password");
            }
            user.state.put("failures", 0);
            return signedIn(s, user);
        });
        s.onUser("GET", "/login/key", c -> {
            JSONObject reply = CloudServer.ok(object("key", c.apiKey, "userId", c.user.id));
            return reply;
        });
        s.onUser("GET", "/logout", c -> {
            s.revoke(c.apiKey);
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/user", c -> CloudServer.ok(userInfo(c.user)));
        s.onUser("PUT", "/user", c -> {
            JSONObject data = c.params.getJSONObject("data");
            if (data == null) {
                return CloudServer.error(3, "no data");
            }
            // an empty password in the data leaves the password as it is
            if (data.getString("password") != null && !data.getString("password").isEmpty() && !data.getString("password").equals(c.user.password)) {
                if (!c.user.password.equals(c.params.getString("password"))) {
                    return CloudServer.error(12, "current password does not match");
                }
                c.user.password = data.getString("password");
            }
            String email = data.getString("email");
            if (email != null && !email.equalsIgnoreCase(c.user.username)) {
                if (s.users.containsKey(email.toLowerCase())) {
                    return CloudServer.error(20, "user " + email + " exists already");
                }
                s.users.remove(c.user.username.toLowerCase());
                c.user.username = email;
                s.users.put(email.toLowerCase(), c.user);
                c.user.info.put("sUserInfoName", email);
                c.user.info.put("sUserEmail", email);
            }
            copy(data, "firstName", c.user.info, "sUserFirstName");
            copy(data, "lastName", c.user.info, "sUserLastName");
            copy(data, "phone", c.user.info, "sPhoneNumber");
            copy(data, "anonymous", c.user.info, "bAnonymous");
            copy(data, "fileUploadPolicy", c.user.info, "sFileUploadPolicy");
            return CloudServer.ok(null);
        });
        s.onUser("POST", "/locations", c -> {
            if (c.params.getString("name") == null) {
                return CloudServer.error(3, "a location needs a name");
            }
            return CloudServer.ok(addLocation(c.user, c.params.getString("name")));
        });
        s.onUser("PUT", "/locations", c -> {
            JSONObject location = locations(c.user).getJSONObject(0);
            JSONObject timezone = c.params.getJSONObject("timezone");
            if (timezone != null) {
                location.put("timezone", timezone.getString("id"));
            }
            if (c.params.getString("name") != null) {
                location.put("name", c.params.getString("name"));
            }
            // the address under the names the user information gives it
            copy(c.params, "addrStreet1", location, "address1");
            copy(c.params, "addrStreet2", location, "address2");
            copy(c.params, "addrCity", location, "city");
            copy(c.params, "zip", location, "zip");
            // the state and country by id; the state with its name and the location's time zone
            JSONObject state = c.params.getJSONObject("state");
            if (state != null) {
                location.put("state", object("id", state.getIntValue("id"), "name", Countries.state(state.getIntValue("id")),
                        "timezone", location.getString("timezone")));
            }
            copy(c.params, "country", location, "country");
            return CloudServer.ok(location);
        });
        s.onUser("GET", "/locations", c -> CloudServer.ok(object("iLocationCount", locations(c.user).size())));
        s.onUser("POST", "/locations/mode", c -> {
            String event = c.params.getString("eventName");
            if (!MODES.contains(event)) {
                return CloudServer.error(3, "unknown mode " + event);
            }
            String locationId = c.params.getString("locationId");
            JSONObject location = locationId == null ? locations(c.user).getJSONObject(0) : location(c.user, locationId);
            if (location == null) {
                return CloudServer.error(3, "unknown location " + locationId);
            }
            String before = location.getString("event");
            location.put("event", event);
            notify(c.user, "Mode changed to " + event);
            JSONArray friends = s.handle("GET", "/friends", c).getJSONArray("data");
            return CloudServer.ok(object("eventName", event, "locationId", location.getString("id"),
                    "sharedDevices", sharingChanges(friends, before, event),
                    "stopSharingDevices", sharingChanges(friends, event, before)));
        });
        s.on("GET", "/password/reset", c -> {
            CloudServer.User user = c.params.getString("username") == null ? null : s.users.get(c.params.getString("username").toLowerCase());
            if (user == null) {
                return CloudServer.error(12, "unknown user");
            }
            user.state.put("passwordResetRequested", true);
            return CloudServer.ok(null);
        });
        s.onUser("PUT", "/badges", c -> {
            badges(c.user).put(c.params.getString("type"), 0);
            return CloudServer.ok(null);
        });
        s.onUser("PUT", "/tos", c -> {
            String signature = c.params.getString("signatureId");
            if (signature == null) {
                return CloudServer.error(3, "no signature");
            }
            signatures(c.user).add(object("sTos", signature));
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/tos", c -> CloudServer.ok(signatures(c.user)));
        s.on("GET", "/countries", c -> CloudServer.ok(Countries.LIST));
        s.onUser("GET", "/user/information", c -> {
            JSONArray locations = new JSONArray();
            for (Object o : locations(c.user)) {
                JSONObject l = (JSONObject) o;
                locations.add(object("id", l.getString("id"), "name", l.getString("name"), "event", l.getString("event"),
                        "timezone", l.getString("timezone"), "address1", l.getString("address1"), "address2", l.getString("address2"),
                        "city", l.getString("city"), "zip", l.getString("zip"),
                        "userInformationLocationStateModel", l.get("state"), "userInformationLocationCountryModel", l.get("country")));
            }
            JSONArray badges = new JSONArray();
            for (Map.Entry<String, Object> badge : badges(c.user).entrySet()) {
                badges.add(object("type", badge.getKey(), "count", badge.getValue()));
            }
            JSONObject user = object("id", c.user.id, "userName", c.user.username, "email", c.user.info.getString("sUserEmail"),
                    "firstName", c.user.info.getString("sUserFirstName"), "lastName", c.user.info.getString("sUserLastName"));
            return CloudServer.ok(new JSONArray(Arrays.<Object>asList(user, locations, new JSONArray(), badges, new JSONArray())));
        });
        // no app has server-defined screens in the stand-in
        s.onUser("GET", "/screens", c -> CloudServer.ok(new JSONArray()));
        s.onUser("GET", "/totals", c -> {
            JSONObject totals = new JSONObject();
            for (Map.Entry<String, java.util.function.Function<CloudServer.User, Integer>> t : s.totals.entrySet()) {
                totals.put(t.getKey(), t.getValue().apply(c.user));
            }
            return CloudServer.ok(totals);
        });
        s.onUser("GET", "/notifications", c -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            JSONArray found = new JSONArray();
            try {
                long start = c.params.getString("startDate") == null ? 0 : format.parse(c.params.getString("startDate")).getTime();
                long end = c.params.getString("endDate") == null ? Long.MAX_VALUE : format.parse(c.params.getString("endDate")).getTime();
                for (Object o : notifications(c.user)) {
                    long sent = ((JSONObject) o).getLongValue("sendDateMs");
                    if (sent >= start && sent <= end) {
                        found.add(o);
                    }
                }
            } catch (java.text.ParseException e) {
                return CloudServer.error(3, "bad date: " + e.getMessage());
            }
            return CloudServer.ok(found);
        });
    }

    private static JSONObject signedIn(CloudServer s, CloudServer.User user) {
        String key = s.newKey(user);
        JSONObject reply = CloudServer.ok(object("key", key, "userId", user.id, "userName", user.username));
        reply.put("apiKey", key);
        reply.put("userId", user.id);
        return reply;
    }

    private static JSONObject userInfo(CloudServer.User user) {
        JSONObject info = (JSONObject) user.info.clone();
        JSONArray locations = locations(user);
        JSONObject home = locations.getJSONObject(0);
        info.put("iLocationCount", locations.size());
        info.put("sUserInfoLoEvent", home.getString("event"));
        info.put("stimezoneId", home.getString("timezone"));
        // no paid service: the stand-in is unpaid
        info.put("userInfoServiceList", new JSONArray());
        return info;
    }

    static JSONArray locations(CloudServer.User user) {
        return user.state("locations", new JSONArray());
    }

    static JSONObject location(CloudServer.User user, String id) {
        for (Object o : locations(user)) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * The devices shared with friends (not blocked) in mode "to" but not in mode "from", each with
     * those friends: {"deviceId", "friends"}.
     */
    private static JSONArray sharingChanges(JSONArray friends, String from, String to) {
        Map<String, JSONObject> changes = new LinkedHashMap<String, JSONObject>();
        for (Object f : friends) {
            JSONObject friend = (JSONObject) f;
            for (Object d : friend.getBooleanValue("blocked") ? new JSONArray() : friend.getJSONArray("m_OwnDevices")) {
                String deviceId = ((JSONObject) d).getString("deviceID");
                List<String> events = Arrays.asList(String.valueOf(((JSONObject) d).getString("events")).split(","));
                if (events.contains(to) && !events.contains(from)) {
                    if (!changes.containsKey(deviceId)) {
                        changes.put(deviceId, object("deviceId", deviceId, "friends", new JSONArray()));
                    }
                    changes.get(deviceId).getJSONArray("friends").add(friend);
                }
            }
        }
        return new JSONArray(new ArrayList<Object>(changes.values()));
    }

    private static JSONObject addLocation(CloudServer.User user, String name) {
        JSONObject location = object("id", user.id + (locations(user).size() + 1), "name", name, "event", "HOME");
        locations(user).add(location);
        return location;
    }

    private static JSONObject badges(CloudServer.User user) {
        return user.state("badges", new JSONObject());
    }

    private static JSONArray signatures(CloudServer.User user) {
        return user.state("signatures", new JSONArray());
    }

    static JSONArray notifications(CloudServer.User user) {
        return user.state("notifications", new JSONArray());
    }

    /** A notification the cloud sends the user, e.g. after a mode change. */
    static void notify(CloudServer.User user, String text) {
        notifications(user).add(object("messageText", text, "sendDateMs", System.currentTimeMillis()));
    }

    private static void copy(JSONObject from, String key, JSONObject to, String as) {
        if (from.containsKey(key)) {
            to.put(as, from.get(key));
        }
    }

    static JSONObject object(Object... pairs) {
        JSONObject json = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
