package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paid service plans and the user's subscriptions to them.
 */
public class HubHelper extends BaseManager {

    private static HubHelper instance = null;

    /**
     * subscriptionType (0 free, 1 Pro Video, 2 Pro Security) and subscriptionStatus (2 = the
     * location is monitored).
     */
    private final Map<String, Object> subscription = new HashMap<String, Object>();
    private final List<PPServicePlanModel> servicePlans = new ArrayList<PPServicePlanModel>();

    private HubHelper() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static HubHelper getInstance() {
        synchronized (HubHelper.class) {
            if (instance == null) {
                instance = new HubHelper();
            }
        }
        return instance;
    }

    /**
     * Pending requests are dropped; the next getInstance call starts with no plans.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.requestManager.release();
            instance = null;
        }
    }

    /**
     * Loads the plans and the user's subscriptions (238).
     */
    public void requestSoftwareSubscriptions(String tag) {
        JSONObject params = new JSONObject();
        params.put("TAG", tag);
        requestManager.sendGet(238, params, subscription, servicePlans);
    }

    /**
     * Cancels the user's subscription to the plan (242).
     */
    public void cancelSubscription(String tag, String servicePlanId) {
        JSONObject params = new JSONObject();
        params.put("servicePlanId", servicePlanId);
        params.put("TAG", tag);
        requestManager.sendDelete(242, params);
    }

    public List<PPServicePlanModel> getServicePlans() {
        return servicePlans;
    }

    public int getSubscriptionType() {
        return getInt("subscriptionType");
    }

    public int getSubscriptionStatus() {
        return getInt("subscriptionStatus");
    }

    private int getInt(String key) {
        Object value = subscription.get(key);
        return value == null ? 0 : TypeUtils.castToInt(value);
    }

    /**
     * The id of the plan of that service name ("Pro Video", "Pro Security") the user is
     * subscribed to, or 0.
     */
    public int getSubscribedPlanId(String serviceName) {
        for (PPServicePlanModel plan : servicePlans) {
            if (serviceName.equals(plan.getServiceName()) && plan.getSubscriptionList() != null
                    && !plan.getSubscriptionList().isEmpty()) {
                return plan.getServicePlanId();
            }
        }
        return 0;
    }
}
