package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.BotQuestionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions the questions bot (app instance BOT_QUESTION_INSTANCE_ID) asks (192).
 */
public class PPMonitorQuestionsActivity extends PPMonitorInfoActivity {

    private final BotQuestionManager botQuestionManager = BotQuestionManager.getInstance();
    private String instanceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceId = getIntent().getStringExtra("BOT_QUESTION_INSTANCE_ID");
        showInfo(getText(R.string.place_monitor_questions), R.string.place_monitor_questions_tip, false);
    }

    @Override
    protected BaseManager[] managers() {
        return new BaseManager[] {botQuestionManager};
    }

    @Override
    protected boolean requestInfo() {
        if (instanceId == null) return false;
        botQuestionManager.requestQuestions(logTag, instanceId);
        return true;
    }

    @Override
    protected void onInfoReply(int reqid) {
        if (reqid == 192) {
            List<String> values = new ArrayList<String>();
            List<JSONObject> questions = botQuestionManager.getQuestions();
            if (questions != null) {
                for (JSONObject question : questions) {
                    values.add(question.getString("question"));
                }
            }
            showRows(values);
        }
    }
}
