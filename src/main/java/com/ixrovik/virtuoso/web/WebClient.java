package com.ixrovik.virtuoso.web;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests of this phone as a device (device-io): its parameters (501) and the result of a
 * command it ran (502). They go through the one RequestManager, one per reply Handler.
 */
public class WebClient {

    private static final Map<Handler, RequestManager> managers = new HashMap<Handler, RequestManager>();

    private static RequestManager getRequestManager(Handler handler) {
        synchronized (managers) {
            RequestManager manager = managers.get(handler);
            if (manager == null) {
                manager = new RequestManager(handler);
                managers.put(handler, manager);
            }
            return manager;
        }
    }

    /**
     * Sends this device's parameters, {"name","value"} objects, along with json.
     */
    public static void sendParameterRequest(int reqid, Handler handler, JSONObject json, Object[] parameters) {
        getRequestManager(handler).updateDeviceParameters(reqid, json, parameters);
    }

    public static void sendRequest(int reqid, Handler handler, JSONObject json) {
        getRequestManager(handler).sendPost(reqid, json);
    }
}
