package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPUserPropertyModel;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Properties and preferences: one system or user property read by name (200, obj = its value as a
 * String, also stored in AppSettings under the name), the user's properties (201, names with the
 * "ppc.api." prefix), the update of a user property (203) and the parameters of this device
 * (500).
 */
public class ParameterManager extends BaseManager {

    private static ParameterManager instance = null;

    private List<PPUserPropertyModel> userProperties;

    private ParameterManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
        requestParams = new HashMap(2);
        userProperties = new ArrayList<PPUserPropertyModel>();
    }

    public static ParameterManager getInstance() {
        synchronized (ParameterManager.class) {
            if (instance == null) {
                instance = new ParameterManager();
            }
        }
        return instance;
    }

    /**
     * Pending requests are cancelled, so no reply arrives for the dropped instance.
     */
    public static void clearInstance() {
        synchronized (ParameterManager.class) {
            if (instance != null) {
                instance.requestManager.release();
                instance = null;
            }
        }
    }

    /**
     * Sends this device's parameters again (500); the server keeps them for the device.
     */
    public void refreshParameters(String tag) {
        AppSettings settings = AppController.getInstance().getSettings();
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("EspToken", settings.getAuthToken());
        jsonObj.put("DeviceId", settings.getDeviceId(settings.getUserId()));
        jsonObj.put("params", new JSONArray());
        jsonObj.put("TAG", tag);
        requestManager.sendPost(500, jsonObj);
    }

    /**
     * A system or user property by name (200); the reply's obj is its value, "" when not set.
     */
    public void requestUserProperty(String tag, String name) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", name);
        jsonObj.put("TAG", tag);
        synchronized (requestParams) {
            requestParams.put(tag, name);
        }
        requestManager.sendGet(200, jsonObj);
    }

    /**
     * All of the user's properties (201), read afterwards with getPreference and
     * getUserProperties.
     */
    public void requestParameters(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(201, jsonObj, userProperties);
    }

    /**
     * Sets a user property (203), named without the "ppc.api." prefix.
     */
    public void updateUserProperty(String tag, String name, String value) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("name", name);
        jsonObj.put("value", value);
        jsonObj.put("TAG", tag);
        requestManager.sendPut(203, jsonObj);
    }

    /**
     * The value of a user property of the last list (201), named with the "ppc.api." prefix, or
     * null if the list has none of that name.
     */
    public String getPreference(String name) {
        for (PPUserPropertyModel property : userProperties) {
            if (name.equals(property.sName)) {
                return property.sValue;
            }
        }
        return null;
    }

    public List<PPUserPropertyModel> getUserProperties() {
        return userProperties;
    }

    /**
     * The extra PINs of the user: the values of the properties named "ppc.api.pin..." of the last
     * list (201). A new list each call, which the caller may add to.
     */
    public List<String> getPinList() {
        List<String> pins = new ArrayList<String>();
        for (PPUserPropertyModel property : userProperties) {
            if (property.sName != null && property.sName.startsWith("ppc.api.pin") && property.sValue != null) {
                pins.add(property.sValue);
            }
        }
        return pins;
    }

    /**
     * The value of a property read (200) is kept in AppSettings under its name, where the sign-up
     * and sign-in screens read the terms-of-service version.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 200) {
            String name;
            synchronized (requestParams) {
                name = (String) requestParams.remove(tag);
            }
            if (name != null) {
                AppController.getInstance().getSettings().putString(obj == null ? "" : obj.toString(), name);
            }
        }
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 200) {
            synchronized (requestParams) {
                requestParams.remove(tag);
            }
        }
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }
}
