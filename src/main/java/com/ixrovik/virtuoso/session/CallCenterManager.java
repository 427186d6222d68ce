package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.requests.RequestManager;

/**
 * The professional monitoring call center of the user (136).
 */
public class CallCenterManager extends BaseManager {

    private static CallCenterManager instance = null;

    private final PPCallCenterModel callCenter = new PPCallCenterModel();

    private CallCenterManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static CallCenterManager getInstance() {
        synchronized (CallCenterManager.class) {
            if (instance == null) {
                instance = new CallCenterManager();
            }
        }
        return instance;
    }

    public void requestCallCenter(String tag) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(136, jsonObj, callCenter);
    }

    public PPCallCenterModel getCallCenter() {
        return callCenter;
    }
}
