package cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static cloud.AccountCloud.object;

/**
 * Devices in the cloud stand-in: registration (this phone, or a device added by its code and
 * product), the device list, update and delete, parameters and commands, goals per device type,
 * activation keys, firmware jobs and their status, billing information and the supported
 * products. The product catalogue (types, their attributes, first parameters and goals) is the
 * cloud's own small fixed data; everything else follows from what the app sent.
 */
class DeviceCloud {

    /** Products: type, name, category and attributes. */
    private static final JSONArray PRODUCTS = new JSONArray();
    /** Parameters a new device of a type starts with, as name and value pairs. */
    private static final Map<Integer, String[]> FIRST_PARAMETERS = new HashMap<Integer, String[]>();
    /** Goals per device type. */
    private static final Map<Integer, JSONArray> GOALS = new HashMap<Integer, JSONArray>();

    static {
        product(23, "Android camera", 6, "defaultDescription", "Android camera");
        product(24, "iOS camera", 6, "defaultDescription", "iOS camera");
        product(7000, "IP camera", 6, "defaultDescription", "IP camera", "transcoding", "true", "firmware", "2.1");
        product(10031, "Presence gateway", 18000, "maxDevices", "32", "firmware", "1.4");
        product(10014, "Entry sensor", 15000, "dependency", "10031", "defaultDescription", "Entry sensor");
        product(10038, "Motion sensor", 19000, "dependency", "10031", "defaultDescription", "Motion sensor");
        product(10017, "Water sensor", 27000, "dependency", "10031", "defaultDescription", "Water sensor");
        product(10035, "Smart plug", 23000, "dependency", "10031", "defaultDescription", "Smart plug", "schedule", "true");
        product(10036, "Smart LED", 11000, "dependency", "10031", "defaultDescription", "Smart LED", "schedule", "true");
        product(10037, "Thermostat", 7000, "dependency", "10031", "defaultDescription", "Thermostat");
        product(2012, "Outlet", 23000, "defaultDescription", "Outlet", "schedule", "true");
        product(130, "Lint alert", 4000, "defaultDescription", "Lint alert");
        parameters(23, "motionStatus", "0", "recordStatus", "0");
        parameters(7000, "motionStatus", "0", "recordStatus", "0", "firmware", "2.0");
        parameters(10031, "firmware", "1.4");
        parameters(10014, "doorStatus", "false");
        parameters(10017, "waterLeak", "false");
        parameters(10035, "outletStatus", "0", "power", "0");
        parameters(10036, "state", "false", "currentLevel", "0");
        parameters(2012, "outletStatus", "0");
        goals(10014, "Door", "Window", "Cabinet");
        goals(10038, "Living room", "Hallway");
        goals(10035, "Lamp", "Fan", "Heater");
        goals(7000, "Home security", "Pet watch");
        goals(23, "Home security", "Pet watch");
    }

    static void register(CloudServer s) {
        // every registered device by id, whoever owns it; "owner" holds the user's id
        final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();
        s.total("devicesTotal", user -> owned(devices, user).size());
        s.onUser("POST", "/devices", c -> {
            String deviceId = c.params.getString("deviceId");
            if (deviceId == null) {
                return CloudServer.error(3, "no device id");
            }
            JSONObject device = devices.get(deviceId);
            if (device != null && !device.getString("owner").equals(c.user.id)) {
                return failure(22, "Device " + deviceId + " belongs to another user");
            }
            if (device == null) {
                JSONObject product = product(c.params.getIntValue("productId"));
                if (product == null) {
                    return failure(4, "Unknown product " + c.params.getString("productId") + " for device " + deviceId);
                }
                JSONArray locations = AccountCloud.locations(c.user);
                device = object("id", deviceId, "owner", c.user.id, "type", product.getIntValue("deviceTypeId"),
                        "typeCategory", product.getIntValue("typeCategory"), "locationId", locations.getJSONObject(0).getIntValue("id"),
                        "goalId", 0, "desc", null, "connected", true, "shared", false,
                        // a device named when registered is set up; one added by its code is new until its goal is chosen
                        "newDevice", c.params.getString("desc") == null,
                        "lastConnectedDateMs", System.currentTimeMillis(),
                        "parameters", firstParameters(product.getIntValue("deviceTypeId")),
                        "typeAttributes", typeAttributes(product));
                devices.put(deviceId, device);
                CatalogueCloud.deviceAdded(c.user, deviceId, device.getIntValue("type"));
            }
            if (c.params.getString("desc") != null) {
                device.put("desc", c.params.getString("desc"));
            }
            return CloudServer.ok(object("sDeviceId", deviceId, "sAuthToken", UUID.randomUUID().toString()));
        });
        s.onUser("GET", "/devices", c -> {
            JSONArray list = new JSONArray();
            for (JSONObject device : owned(devices, c.user)) {
                JSONObject shown = (JSONObject) device.clone();
                shown.remove("owner");
                shown.put("spaces", CatalogueCloud.spacesOf(c.user, device.getString("id")));
                list.add(shown);
            }
            return CloudServer.ok(object("devices", list));
        });
        s.onUser("PUT", "/devices", c -> {
            JSONObject device = own(devices, c);
            if (device == null) {
                return CloudServer.error(3, "unknown device " + c.params.getString("deviceId"));
            }
            for (String key : new String[]{"desc", "goalId", "newDevice"}) {
                if (c.params.containsKey(key)) {
                    device.put(key, c.params.get(key));
                }
            }
            return CloudServer.ok(null);
        });
        s.onUser("DELETE", "/devices", c -> {
            JSONObject device = own(devices, c);
            if (device == null) {
                return CloudServer.error(3, "unknown device " + c.params.getString("deviceId"));
            }
            devices.remove(device.getString("id"));
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/devices/parameters", c -> {
            JSONObject device = own(devices, c);
            if (device == null) {
                return CloudServer.error(3, "unknown device " + c.params.getString("deviceId"));
            }
            JSONArray reply = new JSONArray();
            reply.add(object("deviceId", device.getString("id"), "deviceParametersInfoModel", device.getJSONArray("parameters")));
            return CloudServer.ok(reply);
        });
        s.onUser("PUT", "/devices/parameters", c -> {
            JSONObject device = own(devices, c);
            JSONArray sent = c.params.getJSONArray("params");
            if (device == null || sent == null) {
                return CloudServer.error(3, "unknown device " + c.params.getString("deviceId") + " or no parameters");
            }
            for (Object o : sent) {
                setParameter(device.getJSONArray("parameters"), (JSONObject) o);
            }
            device.put("lastMeasureDateMs", System.currentTimeMillis());
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/devices/goals", c -> {
            JSONArray goals = GOALS.get(c.params.getIntValue("deviceType"));
            return CloudServer.ok(goals == null ? new JSONArray() : goals);
        });
        s.onUser("GET", "/devices/activation", c -> {
            String type = c.params.getString("deviceType");
            if (product(c.params.getIntValue("deviceType")) == null) {
                return failure(3, "Unknown device type " + type);
            }
            JSONObject keys = c.user.state("activationKeys", new JSONObject());
            if (!keys.containsKey(type)) {
                keys.put(type, UUID.randomUUID().toString().replace("-", ""));
            }
            return CloudServer.ok(object("activationKey", keys.getString(type)));
        });
        s.onUser("GET", "/devices/firmware", c -> {
            JSONArray jobs = new JSONArray();
            for (JSONObject device : owned(devices, c.user)) {
                String current = parameter(device, "firmware");
                String latest = attribute(product(device.getIntValue("type")), "firmware");
                if (current != null && latest != null && !current.equals(latest)) {
                    jobs.add(object("device", object("id", device.getString("id"), "desc", device.getString("desc"), "type", device.get("type")),
                            "currentFirmware", current, "firmware", latest,
                            // available (1) until the user confirms (2) or cancels (3) it
                            "status", device.containsKey("firmwareStatus") ? device.getIntValue("firmwareStatus") : 1));
                }
            }
            return CloudServer.ok(jobs);
        });
        s.onUser("PUT", "/devices/firmware", c -> {
            JSONObject device = own(devices, c);
            if (device == null) {
                return CloudServer.error(3, "unknown device " + c.params.getString("deviceId"));
            }
            device.put("firmwareStatus", c.params.getIntValue("status"));
            device.put("firmwareStartTimeMs", c.params.getLongValue("startTimeMs"));
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/billing", c -> CloudServer.ok(c.user.state("billing", new JSONObject())));
        s.onUser("PUT", "/billing", c -> {
            if (c.params.getString("value") == null) {
                return CloudServer.error(3, "no rate");
            }
            JSONObject billing = c.user.state("billing", new JSONObject());
            billing.put("billingRateId", c.params.getIntValue("id") != 0 ? c.params.getIntValue("id") : 1);
            billing.put("billingRateValue", c.params.getString("value"));
            return CloudServer.ok(null);
        });
        s.onUser("GET", "/products", c -> {
            String type = c.params.getString("deviceType");
            String attrName = c.params.getString("attrName");
            JSONArray found = new JSONArray();
            for (Object o : PRODUCTS) {
                JSONObject product = (JSONObject) o;
                boolean matches = type == null
                        || (c.params.getBooleanValue("dependency") ? type.equals(attribute(product, "dependency"))
                        : type.equals(product.getString("deviceTypeId")));
                if (matches && (attrName == null || attribute(product, attrName) != null)) {
                    found.add(object("deviceTypeId", product.get("deviceTypeId"), "name", product.get("name"),
                            "separator", false, "attributes", product.get("attributes")));
                }
            }
            return CloudServer.ok(found);
        });
        // a device's web page (products/<type>/?id=<device>): its name and parameters as the cloud holds them
        s.page("/products/", uri -> {
            JSONObject device = null;
            for (String pair : uri.getQuery() == null ? new String[0] : uri.getQuery().split("&")) {
                device = pair.startsWith("id=") ? devices.get(pair.substring(3)) : device;
            }
            if (device == null || !uri.getPath().equals("/products/" + device.get("type") + "/")) {
                return null;
            }
            String name = device.getString("desc") != null ? device.getString("desc") : product(device.getIntValue("type")).getString("name");
            StringBuilder html = new StringBuilder("<html><body><h1>").append(name).append("</h1>");
            for (Object o : device.getJSONArray("parameters")) {
                html.append("<p>").append(((JSONObject) o).getString("name")).append(": ").append(((JSONObject) o).getString("value")).append("</p>");
            }
            return html.append("</body></html>").toString();
        });
    }

    private static List<JSONObject> owned(Map<String, JSONObject> devices, CloudServer.User user) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject device : devices.values()) {
            if (device.getString("owner").equals(user.id)) {
                found.add(device);
            }
        }
        return found;
    }

    /** The caller's device named by the "deviceId" parameter, or null. */
    private static JSONObject own(Map<String, JSONObject> devices, CloudServer.Call c) {
        JSONObject device = devices.get(c.params.getString("deviceId"));
        return device != null && device.getString("owner").equals(c.user.id) ? device : null;
    }

    /** A failure whose message the screens show from "obj". */
    private static JSONObject failure(int code, String message) {
        JSONObject reply = CloudServer.error(code, message);
        reply.put("obj", message);
        return reply;
    }

    /** Sets or adds the parameter of that name (and index). */
    private static void setParameter(JSONArray parameters, JSONObject sent) {
        for (Object o : parameters) {
            JSONObject parameter = (JSONObject) o;
            if (parameter.getString("name").equals(sent.getString("name"))
                    && Objects.equals(parameter.getString("index"), sent.getString("index"))) {
                parameter.put("value", sent.getString("value"));
                return;
            }
        }
        parameters.add(object("name", sent.getString("name"), "value", sent.getString("value"), "index", sent.getString("index")));
    }

    private static String parameter(JSONObject device, String name) {
        for (Object o : device.getJSONArray("parameters")) {
            if (((JSONObject) o).getString("name").equals(name)) {
                return ((JSONObject) o).getString("value");
            }
        }
        return null;
    }

    private static JSONObject product(int type) {
        for (Object o : PRODUCTS) {
            if (((JSONObject) o).getIntValue("deviceTypeId") == type) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String attribute(JSONObject product, String name) {
        for (Object o : product.getJSONArray("attributes")) {
            if (((JSONObject) o).getString("attrName").equals(name)) {
                return ((JSONObject) o).getString("attrValue");
            }
        }
        return null;
    }

    /** The product's attributes as the device list carries them. */
    private static JSONArray typeAttributes(JSONObject product) {
        JSONArray attributes = new JSONArray();
        for (Object o : product.getJSONArray("attributes")) {
            attributes.add(object("name", ((JSONObject) o).get("attrName"), "value", ((JSONObject) o).get("attrValue")));
        }
        return attributes;
    }

    private static void product(int type, String name, int category, String... attributes) {
        JSONArray list = new JSONArray();
        list.add(object("attrName", "category", "attrValue", Integer.toString(category)));
        list.add(object("attrName", "available", "attrValue", "true"));
        for (int i = 0; i < attributes.length; i += 2) {
            list.add(object("attrName", attributes[i], "attrValue", attributes[i + 1]));
        }
        PRODUCTS.add(object("deviceTypeId", type, "name", name, "typeCategory", category, "attributes", list));
    }

    private static void parameters(int type, String... pairs) {
        FIRST_PARAMETERS.put(type, pairs);
    }

    private static JSONArray firstParameters(int type) {
        JSONArray list = new JSONArray();
        String[] pairs = FIRST_PARAMETERS.containsKey(type) ? FIRST_PARAMETERS.get(type) : new String[0];
        for (int i = 0; i < pairs.length; i += 2) {
            list.add(object("name", pairs[i], "value", pairs[i + 1]));
        }
        return list;
    }

    private static void goals(int type, String... names) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            list.add(object("id", type * 10 + i + 1, "name", names[i], "desc", "Used for: " + names[i], "category", "1"));
        }
        GOALS.put(type, list);
    }
}
