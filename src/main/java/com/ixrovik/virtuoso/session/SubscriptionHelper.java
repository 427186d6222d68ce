package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPNotificationSubscriptions;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;

/**
 * How the user is told of each type of notification: by email, by push, and how often.
 */
public class SubscriptionHelper extends BaseManager {

    private static SubscriptionHelper instance = null;

    private final ArrayList<PPNotificationSubscriptions> notificationSubscriptions = new ArrayList<PPNotificationSubscriptions>();

    private SubscriptionHelper() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static SubscriptionHelper getInstance() {
        synchronized (SubscriptionHelper.class) {
            if (instance == null) {
                instance = new SubscriptionHelper();
            }
        }
        return instance;
    }

    /**
     * Loads the notification subscriptions (176).
     */
    public void requestSubscriptions(String tag) {
        JSONObject params = new JSONObject();
        params.put("TAG", tag);
        requestManager.sendGet(176, params, notificationSubscriptions);
    }

    /**
     * Saves one type's subscription (177): {type, email, emailPeriod, push, pushPeriod}.
     */
    public void updateNotificationSubscriptions(String tag, JSONObject subscription) {
        JSONObject params = new JSONObject();
        params.putAll(subscription);
        params.put("TAG", tag);
        requestManager.sendPut(177, params);
    }

    public ArrayList<PPNotificationSubscriptions> getNotificationSubscriptions() {
        return notificationSubscriptions;
    }
}
