package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions an app instance (bot) asks the user (192).
 */
public class BotQuestionManager extends BaseManager {

    private static BotQuestionManager instance = null;

    private final List<JSONObject> questions = new ArrayList<JSONObject>();

    private BotQuestionManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static BotQuestionManager getInstance() {
        synchronized (BotQuestionManager.class) {
            if (instance == null) {
                instance = new BotQuestionManager();
            }
        }
        return instance;
    }

    public void requestQuestions(String tag, String appInstanceId) {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("appInstanceId", appInstanceId);
        jsonObj.put("TAG", tag);
        requestManager.sendGet(192, jsonObj, questions);
    }

    public List<JSONObject> getQuestions() {
        return questions;
    }
}
