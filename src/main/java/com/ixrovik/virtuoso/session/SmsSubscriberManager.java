package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPSMSSubscriberModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who get the user's alerts by text message (905).
 */
public class SmsSubscriberManager extends BaseManager {

    private static SmsSubscriberManager instance = null;

    private final ArrayList<PPSMSSubscriberModel> subscribers = new ArrayList<PPSMSSubscriberModel>();

    private SmsSubscriberManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static SmsSubscriberManager getInstance() {
        synchronized (SmsSubscriberManager.class) {
            if (instance == null) {
                instance = new SmsSubscriberManager();
            }
        }
        return instance;
    }

    /**
     * The reply fills the given list, or the one getSubscribers returns when it is null.
     */
    public void requestSubscribers(String tag, ArrayList<PPSMSSubscriberModel> target) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("TAG", tag);
        requestManager.sendGet(905, jsonObj, target != null ? target : subscribers);
    }

    public List<PPSMSSubscriberModel> getSubscribers() {
        return subscribers;
    }
}
