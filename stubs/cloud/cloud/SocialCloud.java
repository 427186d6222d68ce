package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static cloud.AccountCloud.object;

/**
 * Friends, rules and plans in the cloud stand-in: friends invited by email and the devices shared
 * with them by mode, blocking and deleting them; the rules of the account and their status; the
 * paid plans and the account's subscriptions to them; how the user is told of notifications; the
 * delete of this device's push registration.
 * Purchases go through the store's web pages, which the stand-in does not serve: every account is
 * unpaid, so the subscription lists stay empty. A new account gets the cloud's starter rules for
 * its modes and a morning schedule.
 */
class SocialCloud {

    /** The paid plans: id, service name and prices (period type, PayPal id, amount in dollars). */
    private static final JSONArray PLANS = new JSONArray(Arrays.<Object>asList(
            plan(1, "Pro Video", price(1, "pro-video-week", "2.99"), price(3, "pro-video-month", "4.99"),
                    price(4, "pro-video-year", "49.99")),
            plan(2, "Pro Security", price(3, "pro-security-month", "9.99"))));

    private final CloudServer s;
    private int nextId = 1;
    /** Account ids of invited people who have no account. */
    private final Map<String, Integer> invited = new HashMap<String, Integer>();

    private SocialCloud(CloudServer s) {
        this.s = s;
    }

    static void register(CloudServer s) {
        final SocialCloud social = new SocialCloud(s);
        s.onUser("GET", "/friends", c -> social.friendsReply(c.user));
        s.onUser("POST", "/friends", c -> {
            JSONArray emails = c.params.getJSONArray("emails");
            if (emails == null || emails.isEmpty()) {
                return CloudServer.error(3, "no emails");
            }
            for (Object o : emails) {
                String email = String.valueOf(o);
                if (!email.contains("@") || email.equalsIgnoreCase(c.user.username) || social.friendByEmail(c.user, email) != null) {
                    continue;
                }
                friends(c.user).add(object("friendshipID", social.nextId++, "email", email, "blocked", false,
                        "m_OwnDevices", new JSONArray()));
            }
            return social.friendsReply(c.user);
        });
        s.onUser("PUT", "/friends", c -> {
            JSONObject friend = friend(c);
            JSONObject change = c.params.getJSONObject("friendObj") == null ? null : c.params.getJSONObject("friendObj").getJSONObject("friend");
            if (friend == null || change == null) {
                return CloudServer.error(3, "unknown friendship or no change");
            }
            if (change.containsKey("blocked")) {
                friend.put("blocked", change.getBooleanValue("blocked"));
            }
            if (change.getJSONArray("ownDevices") != null) {
                for (Object o : change.getJSONArray("ownDevices")) {
                    JSONObject device = (JSONObject) o;
                    JSONObject shared = sharedDevice(friend, device.getString("id"));
                    if (shared == null) {
                        shared = object("deviceID", device.getString("id"));
                        friend.getJSONArray("m_OwnDevices").add(shared);
                    }
                    shared.put("events", device.getString("events"));
                }
            }
            return social.friendsReply(c.user);
        });
        s.onUser("DELETE", "/friends", c -> {
            JSONObject friend = friend(c);
            if (friend == null) {
                return CloudServer.error(3, "unknown friendship " + c.params.get("friendshipId"));
            }
            friends(c.user).remove(friend);
            return social.friendsReply(c.user);
        });
        s.onUser("DELETE", "/friends/devices", c -> {
            JSONObject friend = friend(c);
            JSONObject shared = friend == null ? null : sharedDevice(friend, c.params.getString("deviceId"));
            if (shared == null) {
                return CloudServer.error(3, "device " + c.params.get("deviceId") + " is not shared in that friendship");
            }
            friend.getJSONArray("m_OwnDevices").remove(shared);
            return social.friendsReply(c.user);
        });
        s.onUser("PUT", "/friends/block", c -> {
            JSONObject friend = friend(c);
            if (friend == null) {
                return CloudServer.error(3, "unknown friendship " + c.params.get("friendshipId"));
            }
            friend.put("blocked", c.params.getBooleanValue("blocked"));
            return social.friendsReply(c.user);
        });
        s.total("friendsTotal", user -> friends(user).size());

        s.onUser("GET", "/rules", c -> CloudServer.ok(object("rules", social.rules(c.user), "names", names(c.user))));
        s.onUser("PUT", "/rules/status", c -> {
            int status = c.params.getIntValue("status");
            JSONObject rule = rule(social.rules(c.user), c.params.getIntValue("ruleId"));
            if (rule == null || (status != 1 && status != 2)) {
                return CloudServer.error(3, "unknown rule or status");
            }
            rule.put("status", status);
            return CloudServer.ok(null);
        });
        s.total("rulesTotal", user -> {
            int count = 0;
            for (Object group : social.rules(user).values()) {
                count += ((JSONArray) group).size();
            }
            return count;
        });

        s.onUser("GET", "/subscriptions", c -> {
            JSONObject subscribed = subscriptions(c.user);
            JSONArray plans = new JSONArray();
            for (Object o : PLANS) {
                JSONObject plan = (JSONObject) ((JSONObject) o).clone();
                JSONObject subscription = subscribed.getJSONObject(plan.getString("servicePlanId"));
                plan.put("subscriptionList", subscription == null ? new JSONArray() : new JSONArray(Arrays.<Object>asList(subscription)));
                plans.add(plan);
            }
            int type = subscribed.containsKey("2") ? 2 : subscribed.containsKey("1") ? 1 : 0;
            return CloudServer.ok(new JSONArray(Arrays.<Object>asList(
                    object("subscriptionType", type, "subscriptionStatus", type == 2 ? 2 : 0), plans)));
        });
        s.onUser("DELETE", "/subscriptions", c -> {
            String planId = c.params.getString("servicePlanId");
            for (Object o : PLANS) {
                if (((JSONObject) o).getString("servicePlanId").equals(planId)) {
                    subscriptions(c.user).remove(planId);
                    return CloudServer.ok(null);
                }
            }
            return CloudServer.error(3, "unknown plan " + planId);
        });

        s.onUser("GET", "/notifications/subscriptions", c -> CloudServer.ok(new JSONArray(
                Arrays.<Object>asList(notificationSubscriptions(c.user).values().toArray()))));
        s.onUser("PUT", "/notifications/subscriptions", c -> {
            if (!c.params.containsKey("type")) {
                return CloudServer.error(3, "no notification type");
            }
            notificationSubscriptions(c.user).put(c.params.getString("type"), object("type", c.params.getIntValue("type"),
                    "emailPeriod", c.params.getIntValue("emailPeriod"), "pushPeriod", c.params.getIntValue("pushPeriod"),
                    "isEmail", c.params.getBooleanValue("email"), "isPush", c.params.getBooleanValue("push")));
            return CloudServer.ok(null);
        });
        // the stand-in pushes nothing to devices, so the delete of a registration only confirms it
        s.onUser("DELETE", "/notifications/registration", c -> CloudServer.ok(null));
    }

    /** The friends list as the app reads it, with what is shared each way. */
    private JSONObject friendsReply(CloudServer.User user) {
        JSONArray reply = new JSONArray();
        for (Object o : friends(user)) {
            JSONObject friend = (JSONObject) ((JSONObject) o).clone();
            String email = friend.getString("email");
            CloudServer.User account = s.users.get(email.toLowerCase());
            JSONObject back = account == null ? null : friendByEmail(account, user.username);
            String first = account == null ? null : account.info.getString("sUserFirstName");
            String last = account == null ? null : account.info.getString("sUserLastName");
            String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
            friend.put("userID", account != null ? Integer.parseInt(account.id) : userId(email));
            friend.put("fullName", name.isEmpty() ? email : name);
            friend.put("currentlySharedTo", !friend.getJSONArray("m_OwnDevices").isEmpty());
            friend.put("currentlySharing", back != null && !back.getBooleanValue("blocked") && !back.getJSONArray("m_OwnDevices").isEmpty());
            reply.add(friend);
        }
        return CloudServer.ok(reply);
    }

    private int userId(String email) {
        if (!invited.containsKey(email.toLowerCase())) {
            invited.put(email.toLowerCase(), 100000 + invited.size());
        }
        return invited.get(email.toLowerCase());
    }

    private JSONObject friendByEmail(CloudServer.User user, String email) {
        for (Object o : friends(user)) {
            if (((JSONObject) o).getString("email").equalsIgnoreCase(email)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONArray friends(CloudServer.User user) {
        return user.state("friends", new JSONArray());
    }

    private static JSONObject friend(CloudServer.Call c) {
        for (Object o : friends(c.user)) {
            if (((JSONObject) o).getString("friendshipID").equals(c.params.getString("friendshipId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject sharedDevice(JSONObject friend, String deviceId) {
        for (Object o : friend.getJSONArray("m_OwnDevices")) {
            if (((JSONObject) o).getString("deviceID").equals(deviceId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** The rules by group; a new account starts with the starter rules. */
    private JSONObject rules(CloudServer.User user) {
        if (!user.state.containsKey("rules")) {
            JSONObject rules = new JSONObject(true);
            rules.put("01", new JSONArray(Arrays.<Object>asList(rule(nextId++,
                    property(11, "At 07:00 on weekdays", "time", "07:00", "days", "62"),
                    property(0, "change my mode to Home", "event", "HOME")))));
            rules.put("04", new JSONArray(Arrays.<Object>asList(
                    rule(nextId++, property(12, "My mode changes to Away", "event", "AWAY"),
                            property(0, "send me a push notification", "push", "true")),
                    rule(nextId++, property(12, "My mode changes to Home", "event", "HOME"),
                            property(0, "send me an email", "email", "true")))));
            user.state.put("rules", rules);
            names(user).put("01", "Schedules");
            names(user).put("04", "Modes");
        }
        return (JSONObject) user.state.get("rules");
    }

    private static JSONObject names(CloudServer.User user) {
        return user.state("ruleNames", new JSONObject());
    }

    private static JSONObject rule(JSONObject rules, int id) {
        for (Object group : rules.values()) {
            for (Object o : (JSONArray) group) {
                if (((JSONObject) o).getIntValue("id") == id) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    private static JSONObject rule(int id, JSONObject trigger, JSONObject action) {
        return object("id", id, "status", 1, "trigger", trigger, "actions", new JSONArray(Arrays.<Object>asList(action)));
    }

    /** A trigger or action: its display kind, description and parameters as name, value pairs. */
    private static JSONObject property(int display, String desc, String... parameters) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < parameters.length; i += 2) {
            list.add(object("name", parameters[i], "value", parameters[i + 1]));
        }
        return object("display", display, "desc", desc, "ruleText", desc, "parameters", list);
    }

    /** The account's paid subscriptions by plan id. */
    private static JSONObject subscriptions(CloudServer.User user) {
        return user.state("subscriptions", new JSONObject());
    }

    /** By notification type; video notifications (type 7) go by email and push at once until changed. */
    private static JSONObject notificationSubscriptions(CloudServer.User user) {
        return user.state("notificationSubscriptions", object("7",
                object("type", 7, "emailPeriod", 0, "pushPeriod", 0, "isEmail", true, "isPush", true)));
    }

    private static JSONObject plan(int id, String name, JSONObject... prices) {
        return object("servicePlanId", id, "serviceName", name, "priceList", new JSONArray(Arrays.<Object>asList((Object[]) prices)));
    }

    private static JSONObject price(int type, String paypalId, String value) {
        return object("type", type, "paypalId", paypalId, "amounts",
                new JSONArray(Arrays.<Object>asList(object("currencySymbol", "$", "value", value))));
    }
}
