package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.appinfo.PPAppDeviceTypesModel;
import com.ixrovik.virtuoso.models.appinfo.PPAppInstanceModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps (bots) installed on the user's account: their instances with the device accesses each
 * has (900), the device types the apps work with (901), and changes of an instance's status or
 * accesses (902).
 */
public class AppInstanceManager extends BaseManager {

    private static AppInstanceManager instance = null;

    private final List<PPAppInstanceModel> appInstances = new ArrayList<PPAppInstanceModel>();
    private final List<PPAppDeviceTypesModel> deviceTypes = new ArrayList<PPAppDeviceTypesModel>();

    private AppInstanceManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static AppInstanceManager getInstance() {
        synchronized (AppInstanceManager.class) {
            if (instance == null) {
                instance = new AppInstanceManager();
            }
        }
        return instance;
    }

    public void requestAppInstances(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(900, jsonObj, appInstances);
    }

    public void requestDeviceTypes(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(901, jsonObj, deviceTypes);
    }

    /**
     * Changes the status of an app instance (-1 keeps it) and, when accessJson is not null, the
     * accesses it lists, e.g. {"app":{"access":[{"category":"4","deviceId":"d1","excluded":"true"}]}}.
     */
    public void updateAppInstance(String tag, int appInstanceId, int status, String accessJson) {
        JSONObject jsonObj = new JSONObject();
        if (accessJson != null) {
            jsonObj.putAll(JSON.parseObject(accessJson));
        }
        jsonObj.put("appInstanceId", appInstanceId);
        jsonObj.put("status", status);
        jsonObj.put("TAG", tag);
        requestManager.sendPut(902, jsonObj);
    }

    public List<PPAppInstanceModel> getAppInstances() {
        return appInstances;
    }

    /**
     * The first instance of the app with that bundle, or null.
     */
    public PPAppInstanceModel getAppInstance(String bundle) {
        for (PPAppInstanceModel model : appInstances) {
            if (bundle.equals(model.bundle)) {
                return model;
            }
        }
        return null;
    }

    public List<PPAppDeviceTypesModel> getDeviceTypes() {
        return deviceTypes;
    }

    /**
     * The entry of that device type, or null.
     */
    public PPAppDeviceTypesModel getDeviceType(int deviceType) {
        for (PPAppDeviceTypesModel model : deviceTypes) {
            if (model.id == deviceType) {
                return model;
            }
        }
        return null;
    }
}
