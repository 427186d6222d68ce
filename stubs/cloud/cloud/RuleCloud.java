package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import static cloud.AccountCloud.object;

/**
 * Creating, changing and deleting rules in the cloud stand-in. The rules themselves are the ones
 * the rule list (GET /rules) shows: a rule is filed under the group of each device it names (in
 * its trigger, states or actions) with the device's name as the group's name, else under "01"
 * for a time trigger or "04" for a mode trigger, else "02".
 */
class RuleCloud {

    private final CloudServer s;

    private RuleCloud(CloudServer s) {
        this.s = s;
    }

    static void register(CloudServer s) {
        final RuleCloud rules = new RuleCloud(s);
        s.onUser("POST", "/rules", c -> {
            JSONObject rule = rules.checked(c.params.getJSONObject("rule"));
            if (rule == null) {
                return CloudServer.error(3, "a rule needs a trigger and at least one action");
            }
            JSONObject groups = rules.groups(c);
            int id = 0;
            for (Object group : groups.values()) {
                for (Object o : (JSONArray) group) {
                    id = Math.max(id, ((JSONObject) o).getIntValue("id"));
                }
            }
            rule.put("id", id + 1);
            rule.put("status", 1);
            rules.file(c, groups, rule);
            return CloudServer.ok(object("ruleId", id + 1));
        });
        s.onUser("PUT", "/rules", c -> {
            JSONObject rule = rules.checked(c.params.getJSONObject("rule"));
            if (rule == null) {
                return CloudServer.error(3, "a rule needs a trigger and at least one action");
            }
            JSONObject groups = rules.groups(c);
            JSONObject old = remove(groups, rule.getIntValue("id"));
            if (old == null) {
                return CloudServer.error(3, "unknown rule " + rule.getIntValue("id"));
            }
            rule.put("status", old.getIntValue("status"));
            rules.file(c, groups, rule);
            return CloudServer.ok(null);
        });
        s.onUser("DELETE", "/rules", c -> {
            if (remove(rules.groups(c), c.params.getIntValue("ruleId")) == null) {
                return CloudServer.error(3, "unknown rule " + c.params.getString("ruleId"));
            }
            return CloudServer.ok(null);
        });
    }

    /** The rule as stored, or null if it lacks a trigger or actions. */
    private JSONObject checked(JSONObject sent) {
        if (sent == null || sent.getJSONObject("trigger") == null || sent.getJSONArray("actions") == null
                || sent.getJSONArray("actions").isEmpty()) {
            return null;
        }
        JSONObject rule = object("id", sent.getIntValue("id"), "status", 1, "trigger", sent.getJSONObject("trigger"),
                "actions", sent.getJSONArray("actions"));
        if (sent.getJSONObject("states") != null) {
            rule.put("states", sent.getJSONObject("states"));
        }
        return rule;
    }

    /** The user's rules by group, as the rule list serves them (new accounts get the starter rules there). */
    private JSONObject groups(CloudServer.Call c) {
        JSONObject reply = s.handle("GET", "/rules", c);
        return reply.getJSONObject("data").getJSONObject("rules");
    }

    private void file(CloudServer.Call c, JSONObject groups, JSONObject rule) {
        Set<String> deviceIds = new LinkedHashSet<String>();
        addDeviceIds(deviceIds, rule.getJSONObject("trigger"));
        JSONObject states = rule.getJSONObject("states");
        if (states != null) {
            addAll(deviceIds, states.getJSONArray("state"));
            JSONArray and = states.getJSONArray("and");
            if (and != null) {
                for (Object group : and) {
                    addAll(deviceIds, ((JSONObject) group).getJSONArray("state"));
                }
            }
        }
        addAll(deviceIds, rule.getJSONArray("actions"));

        JSONObject names = c.user.state("ruleNames", new JSONObject());
        if (deviceIds.isEmpty()) {
            int display = rule.getJSONObject("trigger").getIntValue("display");
            deviceIds.add(display == 11 ? "01" : display == 12 ? "04" : "02");
        } else {
            JSONArray devices = s.handle("GET", "/devices", c).getJSONObject("data").getJSONArray("devices");
            for (Object o : devices) {
                JSONObject device = (JSONObject) o;
                if (deviceIds.contains(device.getString("id")) && device.getString("desc") != null) {
                    names.put(device.getString("id"), device.getString("desc"));
                }
            }
        }
        for (String key : deviceIds) {
            JSONArray group = groups.getJSONArray(key);
            // a copy: the starter groups are fixed-size lists
            group = group == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(group));
            group.add(rule);
            groups.put(key, group);
        }
    }

    private static void addAll(Set<String> deviceIds, JSONArray properties) {
        if (properties != null) {
            for (Object property : properties) {
                addDeviceIds(deviceIds, (JSONObject) property);
            }
        }
    }

    private static void addDeviceIds(Set<String> deviceIds, JSONObject property) {
        JSONArray parameters = property == null ? null : property.getJSONArray("parameters");
        if (parameters != null) {
            for (Object o : parameters) {
                JSONObject parameter = (JSONObject) o;
                if ("deviceId".equals(parameter.getString("name")) && parameter.getString("value") != null) {
                    deviceIds.add(parameter.getString("value"));
                }
            }
        }
    }

    /** Takes the rule out of every group it is in (dropping groups left empty); null if no group has it. */
    private static JSONObject remove(JSONObject groups, int id) {
        JSONObject found = null;
        for (String key : new LinkedHashSet<String>(groups.keySet())) {
            JSONArray group = new JSONArray(new ArrayList<Object>(groups.getJSONArray(key)));
            groups.put(key, group);
            for (int i = group.size() - 1; i >= 0; i--) {
                if (group.getJSONObject(i).getIntValue("id") == id) {
                    found = group.getJSONObject(i);
                    group.remove(i);
                }
            }
            if (group.isEmpty()) {
                groups.remove(key);
            }
        }
        return found;
    }
}
