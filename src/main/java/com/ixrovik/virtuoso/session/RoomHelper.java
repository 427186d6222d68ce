package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppResources;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.rules.PPRuleAndModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.models.rules.PPRulePropertyModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's rules, grouped by key: "01" schedules, "02" text alerts, "03" emails, "04" to "06"
 * modes and locations, or the id of the device the rules are about.
 */
public class RoomHelper extends BaseManager {

    private static RoomHelper instance = null;

    /**
     * True while the cached rules may be out of date, so the rule screens fetch them again.
     */
    public static boolean needsRefresh = true;

    /**
     * Null until the rules are loaded.
     */
    private Map<String, List<PPRuleModel>> rules = null;
    private Map<String, Object> ruleNames = new HashMap<String, Object>();

    /**
     * What the rule screens show: schedule rules or not, and of which device.
     */
    private boolean scheduleRules = false;
    private String selectedDevice = null;

    private RoomHelper() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static RoomHelper getInstance() {
        synchronized (RoomHelper.class) {
            if (instance == null) {
                instance = new RoomHelper();
            }
        }
        return instance;
    }

    /**
     * Pending requests are dropped; the next getInstance call starts with no rules.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.requestManager.release();
            instance = null;
        }
    }

    /**
     * Loads the rules (234). The reply holds the groups of rules and the name of each group.
     */
    public void requestRules(String tag, boolean details) {
        JSONObject params = new JSONObject();
        params.put("details", details);
        params.put("TAG", tag);
        requestManager.sendGet(234, params, new HashMap<String, Object>());
    }

    /**
     * Turns a rule on (status 1) or off (status 2) (233).
     */
    public void updateRuleStatus(String tag, int ruleId, int status) {
        JSONObject params = new JSONObject();
        params.put("ruleId", ruleId);
        params.put("status", status);
        params.put("TAG", tag);
        requestManager.sendPut(233, params);
    }

    /**
     * Creates a rule (230) from its trigger, states and actions; the cloud files it under the
     * groups of the devices it names, else under "01" (time trigger) or "04" (mode trigger).
     */
    public void createRule(String tag, PPRuleModel rule) {
        JSONObject params = new JSONObject();
        params.put("rule", ruleJson(rule));
        params.put("TAG", tag);
        requestManager.sendPost(230, params);
    }

    /**
     * Replaces the trigger, states and actions of the rule of the same id (231).
     */
    public void updateRule(String tag, PPRuleModel rule) {
        JSONObject params = new JSONObject();
        params.put("rule", ruleJson(rule));
        params.put("TAG", tag);
        requestManager.sendPut(231, params);
    }

    /**
     * Deletes a rule (232).
     */
    public void deleteRule(String tag, int ruleId) {
        JSONObject params = new JSONObject();
        params.put("ruleId", ruleId);
        params.put("TAG", tag);
        requestManager.sendDelete(232, params);
    }

    private static JSONObject ruleJson(PPRuleModel rule) {
        JSONObject json = new JSONObject();
        json.put("id", rule.getId());
        json.put("status", rule.getStatus());
        json.put("trigger", JSON.toJSON(rule.getTrigger()));
        json.put("states", JSON.toJSON(rule.getStates()));
        json.put("actions", JSON.toJSON(rule.getActions()));
        return json;
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 234) {
            Map<?, ?> reply = (Map<?, ?>) obj;
            JSONObject groups = (JSONObject) reply.get("rules");
            Map<String, List<PPRuleModel>> loaded = new HashMap<String, List<PPRuleModel>>();
            for (String key : groups.keySet()) {
                loaded.put(key, groups.getJSONArray(key).toJavaList(PPRuleModel.class));
            }
            ruleNames = (JSONObject) reply.get("names");
            rules = loaded;
        } else if (reqid == 230 || reqid == 231 || reqid == 232) {
            needsRefresh = true;
        }
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }

    public Map<String, List<PPRuleModel>> getRules() {
        return rules;
    }

    /**
     * The name of a group of rules, e.g. the name of the device.
     */
    public String getRuleName(String key) {
        Object name = ruleNames.get(key);
        return name != null ? name.toString() : key;
    }

    /**
     * The rule as one sentence: its trigger and states, then the localized "then" and its actions,
     * e.g. "My mode changes to Away then send me a push notification".
     */
    public String getRuleDescription(PPRuleModel rule) {
        String and = " " + AppController.getInstance().getContext().getString(AppResources.StringIds.rule_and) + " ";
        StringBuilder text = new StringBuilder();
        if (rule.getTrigger() != null && rule.getTrigger().getDesc() != null) {
            text.append(rule.getTrigger().getDesc());
        }
        if (rule.getStates() != null) {
            List<PPRulePropertyModel> states = rule.getStates().getState();
            if (states == null && rule.getStates().getAnd() != null) {
                for (PPRuleAndModel group : rule.getStates().getAnd()) {
                    append(text, group.getState(), and);
                }
            } else {
                append(text, states, and);
            }
        }
        text.append(' ').append(AppController.getInstance().getContext().getString(AppResources.StringIds.rule_then)).append(' ');
        int start = text.length();
        if (rule.getActions() != null) {
            for (PPRulePropertyModel action : rule.getActions()) {
                text.append(text.length() > start ? and : "").append(action.getDesc());
            }
        }
        return text.toString();
    }

    private static void append(StringBuilder text, List<PPRulePropertyModel> states, String and) {
        if (states != null) {
            for (PPRulePropertyModel state : states) {
                text.append(text.length() > 0 ? and : "").append(state.getDesc());
            }
        }
    }

    public void setScheduleRules(boolean scheduleRules) {
        this.scheduleRules = scheduleRules;
    }

    public void setSelectedDevice(String deviceId) {
        this.selectedDevice = deviceId;
    }
}
