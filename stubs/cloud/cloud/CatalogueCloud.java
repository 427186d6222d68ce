package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Objects;

import static cloud.AccountCloud.object;

/**
 * Catalogues and account extras in the cloud stand-in: the apps (bots) on the account with their
 * device accesses, the device types they work with, the monitoring call center and text
 * subscribers, the bots' questions, the supported third-party apps, the storybook device catalogue
 * with its pairing stories, and the spaces (rooms) of a location with the devices put in them.
 * The catalogues are the cloud's own small fixed data; everything else starts empty or follows
 * from what the app sent.
 */
class CatalogueCloud {

    private static final String MONITORING_BUNDLE = "com.ixrovik.myplacepro";
    private static final String QUESTIONS_BUNDLE = "com.ppc.Questions";

    /** Device types the monitoring app works with, and why. */
    private static final JSONArray DEVICE_TYPES = new JSONArray();
    /** Third-party apps the cloud can connect. */
    private static final JSONArray THIRD_PARTY_APPS = new JSONArray();
    /** Questions the questions bot asks. */
    private static final JSONArray QUESTIONS = new JSONArray();
    /** Storybook catalogue: headings and kinds of device, each with the categories it is listed in. */
    private static final JSONArray CATALOGUE = new JSONArray();

    static {
        DEVICE_TYPES.add(deviceType(10014, "Reports doors and windows that open"));
        DEVICE_TYPES.add(deviceType(10038, "Reports motion in the room"));
        DEVICE_TYPES.add(deviceType(10017, "Reports water leaks"));
        THIRD_PARTY_APPS.add(object("sId", "101", "sName", "Utility energy data", "sIcon", "utility.png", "bGreenButton", true));
        THIRD_PARTY_APPS.add(object("sId", "102", "sName", "Thermostat cloud", "sIcon", "thermostat.png", "bGreenButton", false));
        QUESTIONS.add(object("id", 1, "question", "How many people live at this location?"));
        QUESTIONS.add(object("id", 2, "question", "Do you have pets?"));
        CATALOGUE.add(heading("security", "Security", "presence", "myplace", "default"));
        CATALOGUE.add(kind("entry", "security", "Entry sensor", "Doors and windows", 10014, 8, "presence", "myplace", "default"));
        CATALOGUE.add(kind("motion", "security", "Motion sensor", "Movement in a room", 10038, 8, "presence", "myplace", "default"));
        CATALOGUE.add(heading("hubs", "Gateways", "presence", "default"));
        CATALOGUE.add(kind("gateway", "hubs", "Presence gateway", "Connects the sensors", 10031, 1, "presence", "default"));
        CATALOGUE.add(heading("energy", "Energy", "default"));
        CATALOGUE.add(kind("plug", "energy", "Smart plug", "Switches and measures a plug", 10035, 8, "default"));
        // linked through its maker's cloud (pairing type 4): the user authorizes the third-party app
        JSONObject cloudLight = kind("cloudlight", "energy", "Cloud light", "Linked through its maker's account", 10036, 4, "default");
        cloudLight.getJSONArray("models").getJSONObject(0).put("oauthAppId", 101);
        CATALOGUE.add(cloudLight);
    }

    static void register(CloudServer s) {
        s.onUser("GET", "/apps", c -> CloudServer.ok(appInstances(c.user)));
        s.onUser("GET", "/apps/devicetypes", c -> CloudServer.ok(DEVICE_TYPES));
        s.onUser("PUT", "/apps", c -> {
            JSONObject app = appInstance(c.user, c.params.getIntValue("appInstanceId"));
            if (app == null) {
                return CloudServer.error(3, "unknown app instance " + c.params.get("appInstanceId"));
            }
            if (c.params.getIntValue("status") >= 0) {
                app.put("status", c.params.getIntValue("status"));
            }
            JSONObject change = c.params.getJSONObject("app");
            if (change != null && change.getJSONArray("access") != null) {
                for (Object o : change.getJSONArray("access")) {
                    setAccess(app.getJSONArray("models"), (JSONObject) o);
                }
            }
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/apps/questions", c -> {
            JSONObject app = appInstance(c.user, c.params.getIntValue("appInstanceId"));
            if (app == null) {
                return CloudServer.error(3, "unknown app instance " + c.params.get("appInstanceId"));
            }
            return CloudServer.ok(QUESTIONS_BUNDLE.equals(app.getString("bundle")) ? QUESTIONS : new JSONArray());
        });
        s.onUser("GET", "/apps/thirdparty", c -> CloudServer.ok(THIRD_PARTY_APPS));
        s.onUser("GET", "/callcenter", c -> CloudServer.ok(c.user.state("callCenter",
                object("codeWord", null, "permitId", null, "callCenterContactsModelArrayList", new JSONArray()))));
        s.onUser("GET", "/sms/subscribers", c -> {
            // the account holder gets the texts once a phone number is set
            JSONArray subscribers = new JSONArray();
            String phone = c.user.info.getString("sPhoneNumber");
            if (phone != null && !phone.isEmpty()) {
                subscribers.add(object("name", c.user.username, "phone", phone));
            }
            return CloudServer.ok(subscribers);
        });
        s.onUser("GET", "/storybook/devices", c -> {
            JSONArray found = new JSONArray();
            for (Object o : CATALOGUE) {
                JSONObject entry = (JSONObject) o;
                if (entry.getJSONArray("categories").contains(c.params.getString("category"))) {
                    found.add(entry);
                }
            }
            return CloudServer.ok(found);
        });
        s.onUser("GET", "/storybook/stories", c -> {
            for (Object o : CATALOGUE) {
                JSONArray models = ((JSONObject) o).getJSONArray("models");
                for (int i = 0; models != null && i < models.size(); i++) {
                    if (models.getJSONObject(i).getString("id").equals(c.params.getString("modelId"))) {
                        return CloudServer.ok(stories(models.getJSONObject(i)));
                    }
                }
            }
            return CloudServer.error(3, "unknown model " + c.params.getString("modelId"));
        });
        s.onUser("GET", "/locations/spaces", c -> {
            JSONArray found = new JSONArray();
            for (Object o : spaces(c.user)) {
                JSONObject space = (JSONObject) o;
                if (space.getString("locationId").equals(c.params.getString("locationId"))) {
                    found.add(object("id", space.get("id"), "type", space.get("type"), "name", space.get("name")));
                }
            }
            return CloudServer.ok(found);
        });
        s.onUser("POST", "/locations/spaces", c -> {
            if (c.params.getString("locationId") == null) {
                return CloudServer.error(3, "no location");
            }
            int id = (Integer) c.user.state.merge("lastSpaceId", 1, (last, one) -> (Integer) last + 1);
            spaces(c.user).add(object("id", id, "locationId", c.params.getString("locationId"), "type", c.params.getIntValue("type"),
                    "name", c.params.getString("name"), "deviceIds", new JSONArray()));
            return CloudServer.ok(object("id", id));
        });
        s.onUser("DELETE", "/locations/spaces", c -> {
            JSONObject space = space(c);
            if (space == null) {
                return CloudServer.error(3, "unknown space " + c.params.getString("spaceId"));
            }
            spaces(c.user).remove(space);
            return CloudServer.ok(null);
        });
        s.onUser("PUT", "/locations/spaces/devices", c -> {
            JSONObject space = space(c);
            String deviceId = c.params.getString("deviceId");
            if (space == null || deviceId == null) {
                return CloudServer.error(3, "unknown space " + c.params.getString("spaceId") + " or no device");
            }
            if (!space.getJSONArray("deviceIds").contains(deviceId)) {
                space.getJSONArray("deviceIds").add(deviceId);
            }
            return CloudServer.ok(null);
        });
        s.onUser("DELETE", "/locations/spaces/devices", c -> {
            JSONObject space = space(c);
            if (space == null || !space.getJSONArray("deviceIds").remove(c.params.getString("deviceId"))) {
                return CloudServer.error(3, "device " + c.params.getString("deviceId") + " is not in space " + c.params.getString("spaceId"));
            }
            return CloudServer.ok(null);
        });
    }

    /** The apps on the account: the monitoring app, off until the user turns it on, and the questions bot. */
    private static JSONArray appInstances(CloudServer.User user) {
        return user.state("appInstances", new JSONArray(Arrays.<Object>asList(
                object("appInstanceId", 1, "name", "Professional monitoring", "bundle", MONITORING_BUNDLE, "status", 0, "models", new JSONArray()),
                object("appInstanceId", 2, "name", "Questions", "bundle", QUESTIONS_BUNDLE, "status", 1, "models", new JSONArray()))));
    }

    private static JSONObject appInstance(CloudServer.User user, int id) {
        for (Object o : appInstances(user)) {
            if (((JSONObject) o).getIntValue("appInstanceId") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A new device of a type the monitoring app works with is open to it (category 4, device access) until excluded. */
    static void deviceAdded(CloudServer.User user, String deviceId, int type) {
        for (Object o : DEVICE_TYPES) {
            if (((JSONObject) o).getIntValue("id") == type) {
                appInstance(user, 1).getJSONArray("models").add(object("category", 4, "deviceId", deviceId, "deviceType", type,
                        "reason", ((JSONObject) o).getString("reason"), "read", true, "trigger", true, "excluded", false));
            }
        }
    }

    /** An access is one category of one device (or of every device, without a device id). */
    private static void setAccess(JSONArray accesses, JSONObject change) {
        int category = change.getIntValue("category");
        String deviceId = change.getString("deviceId");
        for (Object o : accesses) {
            JSONObject access = (JSONObject) o;
            if (access.getIntValue("category") == category && Objects.equals(access.getString("deviceId"), deviceId)) {
                access.put("excluded", change.getBooleanValue("excluded"));
                return;
            }
        }
        accesses.add(object("category", category, "deviceId", deviceId, "read", true, "trigger", true, "excluded", change.getBooleanValue("excluded")));
    }

    private static JSONArray spaces(CloudServer.User user) {
        return user.state("spaces", new JSONArray());
    }

    /** The spaces a device has been put in, as the device list shows them. */
    static JSONArray spacesOf(CloudServer.User user, String deviceId) {
        JSONArray found = new JSONArray();
        for (Object o : spaces(user)) {
            JSONObject space = (JSONObject) o;
            if (space.getJSONArray("deviceIds").contains(deviceId)) {
                found.add(object("id", space.get("id"), "type", space.get("type"), "name", space.get("name")));
            }
        }
        return found;
    }

    private static JSONObject space(CloudServer.Call c) {
        for (Object o : spaces(c.user)) {
            JSONObject space = (JSONObject) o;
            if (space.getString("locationId").equals(c.params.getString("locationId"))
                    && space.getString("id").equals(c.params.getString("spaceId"))) {
                return space;
            }
        }
        return null;
    }


    /** The stories of a device model: connect it, connected, connection failed, installation. */
    private static JSONArray stories(JSONObject model) {
        String name = model.getJSONObject("name").getString("en");
        int deviceType = model.getJSONArray("lookupParams").getJSONObject(0).getIntValue("deviceType");
        int pairing = model.getIntValue("pairingType");
        JSONArray stories = new JSONArray();
        if (pairing == 4) {
            // nothing to connect here: the maker's authorization page links the account
            stories.add(story(20, name + " linked", deviceType, pairing,
                    page("<p>Your " + name + " account is linked. The light appears in a moment.</p>", 0, 0, null)));
        } else {
            stories.add(story(1, "Connect your " + name, deviceType, pairing,
                    page("<p>Unpack the " + name + " and keep it close to the gateway.</p>", 0, 0, null),
                    pairing == 1 ? page("<p>Scan the QR code on the back of the " + name + ".</p>", 0, 0, "Scan")
                            : page("<p>Pull the battery tab of the " + name + ". Its light blinks while it joins.</p>", 1, 2, "It does not blink")));
        }
        stories.add(story(2, name + " connected", deviceType, pairing, page("<p>Your " + name + " is connected.</p>", 0, 0, null)));
        stories.add(story(3, name + " not found", deviceType, pairing,
                page("<p>Move the " + name + " closer to the gateway and try again.</p>", 7, 0, "Contact support")));
        JSONObject photo = page("<p>Take a photo of the " + name + " where you mounted it.</p>", 0, 0, "Done");
        photo.put("style", "picture");
        stories.add(story(4, "Install your " + name, deviceType, pairing,
                page("<p>Mount the " + name + " where you want it.</p>", 0, 0, null), photo));
        return stories;
    }

    private static JSONObject story(int id, String title, int deviceType, int pairingType, JSONObject... pages) {
        return object("id", id, "title", title, "deviceType", deviceType, "pairingType", pairingType,
                "pages", new JSONArray(Arrays.<Object>asList(pages)));
    }

    private static JSONObject page(String html, int actionType, int actionStyle, String actionDesc) {
        return object("htmlContent", html, "actionType", actionType, "actionStyle", actionStyle, "actionDesc", actionDesc);
    }

    private static JSONObject heading(String id, String name, String... categories) {
        return object("id", id, "name", object("en", name), "categories", new JSONArray(Arrays.<Object>asList(categories)));
    }

    private static JSONObject kind(String id, String parentId, String name, String desc, int deviceType, int pairingType, String... categories) {
        JSONObject model = object("id", id + "-1", "name", object("en", name), "desc", object("en", desc), "media", new JSONArray(),
                "lookupParams", new JSONArray(Arrays.<Object>asList(object("deviceType", deviceType))), "pairingType", pairingType,
                "dependencyDeviceTypes", pairingType == 8 ? new JSONArray(Arrays.<Object>asList(10031)) : new JSONArray());
        JSONObject kind = heading(id, name, categories);
        kind.put("parentId", parentId);
        kind.put("icon", id);
        kind.put("models", new JSONArray(Arrays.<Object>asList(model)));
        return kind;
    }

    private static JSONObject deviceType(int id, String reason) {
        return object("id", id, "reason", reason, "read", true, "trigger", true, "control", false);
    }
}
