package com.ixrovik.virtuoso.requests;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.devicelist.DeviceListCallback;
import com.ixrovik.virtuoso.devicelist.DeviceListParser;
import com.ixrovik.virtuoso.models.PPAddDeviceModel;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceGoalsModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPCountryInfoModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPNotificationSubscriptions;
import com.ixrovik.virtuoso.models.PPNotificationsModel;
import com.ixrovik.virtuoso.models.PPSMSSubscriberModel;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.models.PPThirdpartyApplicationsModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppDeviceTypesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppInstanceModel;
import com.ixrovik.virtuoso.models.devices.PPFirmwareJobModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.models.PPTermsOfServiceModel;
import com.ixrovik.virtuoso.models.PPUIScreenModel;
import com.ixrovik.virtuoso.models.PPUserPropertyModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationBadgeModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationLocationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationOrganizationModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationServiceModel;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the managers' requests to the server on a worker thread, with the verb and path that the
 * route table gives for the request id, fills the target models from the
 * reply and posts the result to the handler: what = reqid, arg1 = 1 ok / 0 failed, arg2 = error
 * code, obj = result or error text, data "TAG" = the tag of the request.
 */
public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    /** Error codes for failures before a reply is read. */
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_HTTP = -5;
    public static final int ERROR_REPLY = -7;

    private static final class Route {
        final String verb;
        final String path;
        final Class<?>[] elementTypes;
        Class<? extends DeviceListCallback> parser;

        Route(String verb, String path, Class<?>[] elementTypes) {
            this.verb = verb;
            this.path = path;
            this.elementTypes = elementTypes;
        }
    }

    private static final Map<Integer, Route> routes = new HashMap<Integer, Route>();

    /**
     * The verb and path of each request id, and the element class of each List target in order.
     */
    private static void route(int reqid, String verb, String path, Class<?>... elementTypes) {
        routes.put(reqid, new Route(verb, path, elementTypes));
    }

    /**
     * A route whose reply "data" a new parser of that class reads into the targets, instead of
     * the field copying.
     */
    private static void route(int reqid, String verb, String path, Class<? extends DeviceListCallback> parser) {
        route(reqid, verb, path);
        routes.get(reqid).parser = parser;
    }

    static {
        // session
        route(110, "GET", "/login");
        route(111, "GET", "/login/key");
        route(112, "GET", "/logout");
        route(120, "POST", "/users");
        route(121, "GET", "/user");
        route(122, "PUT", "/user");
        route(125, "POST", "/locations");
        route(126, "PUT", "/locations");
        route(127, "POST", "/locations/mode");
        route(131, "GET", "/password/reset");
        route(133, "PUT", "/badges");
        route(134, "PUT", "/tos");
        route(135, "GET", "/tos", PPTermsOfServiceModel.class);
        route(139, "GET", "/countries", PPCountryInfoModel.class);
        route(140, "GET", "/user/information", PPUserInformationLocationModel.class,
                PPUserInformationServiceModel.class, PPUserInformationBadgeModel.class,
                PPUserInformationOrganizationModel.class);
        route(141, "GET", "/locations");
        route(245, "GET", "/screens", PPUIScreenModel.class);
        route(246, "GET", "/totals");
        route(297, "GET", "/tokens");
        route(909, "GET", "/notifications", PPNotificationsModel.class);
        // social: friends and sharing, rules, plans, notification subscriptions and registration
        route(176, "GET", "/notifications/subscriptions", PPNotificationSubscriptions.class);
        route(177, "PUT", "/notifications/subscriptions");
        route(179, "DELETE", "/notifications/registration");
        route(230, "POST", "/rules");
        route(231, "PUT", "/rules");
        route(232, "DELETE", "/rules");
        route(233, "PUT", "/rules/status");
        route(234, "GET", "/rules");
        route(238, "GET", "/subscriptions", PPServicePlanModel.class);
        route(242, "DELETE", "/subscriptions");
        route(290, "POST", "/friends", PPFriendsInfoModel.class);
        route(291, "GET", "/friends", PPFriendsInfoModel.class);
        route(292, "PUT", "/friends", PPFriendsInfoModel.class);
        route(293, "DELETE", "/friends", PPFriendsInfoModel.class);
        route(294, "DELETE", "/friends/devices", PPFriendsInfoModel.class);
        route(296, "PUT", "/friends/block", PPFriendsInfoModel.class);
        // catalogue: apps and their accesses, monitoring contacts, third-party apps, storybook
        route(136, "GET", "/callcenter");
        route(192, "GET", "/apps/questions", JSONObject.class);
        route(280, "GET", "/apps/thirdparty", PPThirdpartyApplicationsModel.class);
        route(900, "GET", "/apps", PPAppInstanceModel.class);
        route(901, "GET", "/apps/devicetypes", PPAppDeviceTypesModel.class);
        route(902, "PUT", "/apps");
        route(905, "GET", "/sms/subscribers", PPSMSSubscriberModel.class);
        route(910, "GET", "/storybook/devices", PPGetDeviceCategory.class);
        route(911, "GET", "/storybook/stories", Story.class);
        route(912, "GET", "/locations/spaces", PPLocationSpaceModel.class);
        route(913, "PUT", "/locations/spaces/devices");
        route(914, "DELETE", "/locations/spaces/devices");
        route(915, "DELETE", "/locations/spaces");
        route(916, "POST", "/locations/spaces");
        // settings: cloud settings, servers, properties, device-io parameters, files and uploads
        route(102, "GET", "/settings/cloud", PPConnectionSettingsModel.class);
        route(104, "GET", "/settings/server");
        route(200, "GET", "/properties/value");
        route(201, "GET", "/properties", PPUserPropertyModel.class);
        route(203, "PUT", "/properties");
        route(211, "GET", "/files");
        route(215, "PUT", "/files");
        route(216, "DELETE", "/files");
        route(217, "GET", "/files/aggregated");
        route(229, "GET", "/files/last");
        route(500, "POST", "/deviceio/parameters");
        route(501, "POST", "/deviceio/parameters");
        route(502, "POST", "/deviceio/responses");
        route(601, "GET", "/streaming/session");
        route(700, "PUT", "/deviceio/parameters");
        route(800, "POST", "/files/thumbnail");
        route(801, "POST", "/files/content");
        // devices
        route(150, "POST", "/devices");
        route(166, "POST", "/devices");
        route(151, "GET", "/devices", DeviceListParser.class);
        route(165, "GET", "/devices", DeviceListParser.class);
        route(154, "PUT", "/devices");
        route(155, "DELETE", "/devices");
        route(159, "GET", "/devices/activation");
        route(168, "PUT", "/devices/firmware");
        route(169, "GET", "/devices/firmware", PPFirmwareJobModel.class);
        route(170, "GET", "/devices/parameters", PPDeviceParameterModel.class);
        route(171, "PUT", "/devices/parameters");
        route(255, "GET", "/billing");
        route(256, "PUT", "/billing");
        route(260, "GET", "/products", PPAddDeviceModel.class);
        route(275, "GET", "/devices/goals", PPDeviceGoalsModel.class);
    }

    private final Handler handler;
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile int generation = 0;

    public RequestManager(Handler handler) {
        this.handler = handler;
    }

    public void sendGet(int reqid, JSONObject params, Object... targets) {
        send(reqid, params, null, targets);
    }

    public void sendPost(int reqid, JSONObject params, Object... targets) {
        send(reqid, params, null, targets);
    }

    /**
     * A post that carries an operation token, e.g. the sign-up.
     */
    public void sendPost(int reqid, JSONObject params, Object target, String token) {
        send(reqid, params, token, new Object[]{target});
    }

    public void sendPut(int reqid, JSONObject params, Object... targets) {
        send(reqid, params, null, targets);
    }

    public void sendDelete(int reqid, JSONObject params, Object... targets) {
        send(reqid, params, null, targets);
    }

    /**
     * The streaming session with a camera (601), filled into info.
     */
    public void getStreamingSession(int reqid, JSONObject params, Object info) {
        sendGet(reqid, params, info);
    }

    /**
     * Updates a device (154): the changed fields of the device go along with params.
     */
    public void updateDevice(int reqid, JSONObject params, JSONObject device) {
        JSONObject sent = new JSONObject();
        sent.putAll(params);
        sent.putAll(device);
        sendPut(reqid, sent);
    }

    /**
     * Sends a device's parameters, {"name","value"} objects, along with params (500, 501).
     */
    public void updateDeviceParameters(int reqid, JSONObject params, Object[] parameters) {
        JSONObject sent = new JSONObject();
        sent.putAll(params);
        sent.put("params", parameters);
        sendPost(reqid, sent);
    }

    /**
     * Sends the parameters of a motion event, {"name","value"} objects, along with params (700).
     */
    public void putParams(int reqid, JSONObject params, List<JSONObject> parameters) {
        JSONObject sent = new JSONObject();
        sent.putAll(params);
        sent.put("params", parameters);
        sendPut(reqid, sent);
    }

    /**
     * Uploads a thumbnail (800) or a chunk of a video (801): params go as the query, the bytes
     * as the body. The reply fills model.
     */
    public void uploadFile(int reqid, JSONObject params, Object model, byte[] content) {
        send(reqid, params, null, content, new Object[]{model});
    }

    /**
     * Replies of the requests sent so far are dropped.
     */
    public void cancelAll() {
        generation++;
    }

    public void release() {
        cancelAll();
        worker.shutdownNow();
    }

    private void send(int reqid, JSONObject params, String token, Object[] targets) {
        send(reqid, params, token, null, targets);
    }

    private void send(final int reqid, final JSONObject params, final String token,
                      final byte[] content, final Object[] targets) {
        final int sentGeneration = generation;
        final String tag = params != null ? params.getString("TAG") : null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Message msg = handler.obtainMessage(reqid);
                final JSONObject reply = perform(msg, reqid, params, token, content);
                // the targets are filled on the handler's thread, where the screens read them
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sentGeneration != generation) {
                            return;
                        }
                        if (reply != null) {
                            read(msg, reqid, reply, targets);
                        }
                        Bundle data = new Bundle();
                        data.putString("TAG", tag);
                        msg.setData(data);
                        handler.dispatchMessage(msg);
                    }
                });
            }
        });
    }

    /**
     * Sends the request and returns the reply, or null with msg set to the failure.
     */
    private JSONObject perform(Message msg, int reqid, JSONObject params, String token, byte[] content) {
        Route route = routes.get(reqid);
        AppSettings settings = AppController.getInstance().getSettings();
        JSONObject sent = new JSONObject();
        if (params != null) {
            sent.putAll(params);
            sent.remove("TAG");
        }
        HttpURLConnection connection = null;
        try {
            if (route == null) {
                throw new IllegalStateException("no route for request " + reqid);
            }
            StringBuilder url = new StringBuilder(settings.getServerUrl()).append(route.path);
            boolean body = content == null && (route.verb.equals("POST") || route.verb.equals("PUT"));
            if (!body) {
                char separator = '?';
                for (Map.Entry<String, Object> entry : sent.entrySet()) {
                    if (entry.getValue() != null) {
                        url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                        separator = '&';
                    }
                }
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestMethod(route.verb);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (settings.getApiKey() != null) {
                connection.setRequestProperty("API_KEY", settings.getApiKey());
            }
            if (token != null) {
                connection.setRequestProperty("OPERATION_TOKEN", token);
            }
            String userAgent = AppController.getInstance().getUserAgent();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (body) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(sent.toJSONString().getBytes("UTF-8"));
                out.close();
            }
            if (content != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = connection.getOutputStream();
                out.write(content);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                fail(msg, ERROR_HTTP, "HTTP " + status);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            connection.disconnect();
            return JSON.parseObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Logger.logError(TAG, "request " + reqid + " failed: " + e);
            fail(msg, ERROR_NETWORK, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fills the targets from a reply and sets msg to the result.
     */
    private void read(Message msg, int reqid, JSONObject reply, Object[] targets) {
        Route route = routes.get(reqid);
        AppSettings settings = AppController.getInstance().getSettings();
        try {
            int resultCode = reply.getIntValue("resultCode");
            if (resultCode != 0) {
                fail(msg, resultCode, reply.containsKey("obj") ? reply.get("obj") : reply.getString("resultCodeMessage"));
                return;
            }
            // a sign-in reply carries the API key of the session and the user's id
            if (reply.getString("apiKey") != null) {
                settings.setApiKey(reply.getString("apiKey"));
                settings.setUserId(reply.getString("userId"));
            }
            Object data = reply.get("data");
            if (route.parser != null && !newParser(route).parse((JSONObject) data, targets)) {
                fail(msg, ERROR_REPLY, "reply of " + reqid + " not readable");
                return;
            }
            int listIndex = 0;
            for (int i = 0; route.parser == null && i < targets.length; i++) {
                Object part = targets.length == 1 ? data : ((JSONArray) data).get(i);
                Class<?> elementType = null;
                if (targets[i] instanceof List) {
                    elementType = route.elementTypes[listIndex++];
                }
                if (targets[i] != null && part != null) {
                    fill(targets[i], part, elementType);
                }
            }
            msg.arg1 = 1;
            msg.arg2 = 0;
            msg.obj = reply.containsKey("obj") ? reply.get("obj") : (targets.length > 0 ? targets[0] : null);
        } catch (RuntimeException e) {
            Logger.logError(TAG, "reply of " + reqid + " not readable: " + e);
            fail(msg, ERROR_REPLY, String.valueOf(e.getMessage()));
        }
    }

    private static DeviceListCallback newParser(Route route) {
        try {
            return route.parser.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fail(Message msg, int code, Object obj) {
        msg.arg1 = 0;
        msg.arg2 = code;
        msg.obj = obj;
    }

    /**
     * A List target is refilled with elements of elementType, a Map target with the reply's keys,
     * and a model gets its public fields and setters set by name.
     */
    @SuppressWarnings("unchecked")
    private static void fill(Object target, Object json, Class<?> elementType) {
        if (target instanceof List) {
            List<Object> list = (List<Object>) target;
            list.clear();
            for (Object item : (Collection<?>) json) {
                list.add(toElement(item, elementType));
            }
        } else if (target instanceof Map) {
            ((Map<Object, Object>) target).clear();
            ((Map<Object, Object>) target).putAll((Map<?, ?>) json);
        } else {
            fillModel(target, (JSONObject) json);
        }
    }

    private static Object toElement(Object item, Class<?> elementType) {
        if (item instanceof JSONObject && !Map.class.isAssignableFrom(elementType)) {
            try {
                Object element = elementType.newInstance();
                fillModel(element, (JSONObject) item);
                return element;
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return TypeUtils.cast(item, elementType, ParserConfig.getGlobalInstance());
    }

    private static void fillModel(Object model, JSONObject json) {
        ParserConfig config = ParserConfig.getGlobalInstance();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            String name = entry.getKey();
            try {
                Field field = model.getClass().getField(name);
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.set(model, TypeUtils.cast(entry.getValue(), field.getGenericType(), config));
                }
                continue;
            } catch (NoSuchFieldException e) {
                // no public field of that name: try a setter
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method method : model.getClass().getMethods()) {
                if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                    try {
                        method.invoke(model, (Object) TypeUtils.cast(entry.getValue(), method.getGenericParameterTypes()[0], config));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    break;
                }
            }
        }
    }
}
