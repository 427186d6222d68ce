package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPThirdpartyApplicationsModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;

/**
 * The third-party applications the cloud can connect to the user's account (280).
 */
public class ThirdPartyAppManager extends BaseManager {

    private static ThirdPartyAppManager instance = null;

    private final ArrayList<PPThirdpartyApplicationsModel> supportedApps = new ArrayList<PPThirdpartyApplicationsModel>();

    private ThirdPartyAppManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static ThirdPartyAppManager getInstance() {
        synchronized (ThirdPartyAppManager.class) {
            if (instance == null) {
                instance = new ThirdPartyAppManager();
            }
        }
        return instance;
    }

    public void requestSupportedApps(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(280, jsonObj, supportedApps);
    }

    public ArrayList<PPThirdpartyApplicationsModel> getSupportedApps() {
        return supportedApps;
    }
}
