package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.session.BotQuestionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions the questions bot (app instance BOT_QUESTION_INSTANCE_ID) asks (192).
 */
public class PPMonitorQuestionsActivity extends Activity implements ResponseListener {
    private static final String logTag = PPMonitorQuestionsActivity.class.getSimpleName();

    private final ResponseHandler handler = new ResponseHandler(this);
    private final BotQuestionManager botQuestionManager = BotQuestionManager.getInstance();
    private String instanceId;

    private TextView tipText;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_info);

        instanceId = getIntent().getStringExtra("BOT_QUESTION_INSTANCE_ID");

        ((TextView) findViewById(R.id.tv_monitor_info_title)).setText(R.string.place_monitor_questions);
        tipText = (TextView) findViewById(R.id.tv_monitor_info_tip);
        tipText.setText(R.string.place_monitor_questions_tip);
        ((Button) findViewById(R.id.btn_monitor_continue)).setText(R.string.place_monitor_done);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_monitor_info)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        botQuestionManager.registerHandler(handler, logTag);
        if (instanceId != null) {
            botQuestionManager.requestQuestions(logTag, instanceId);
            DialogHelper.showProgress(this, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        botQuestionManager.unregisterHandler(logTag);
    }

    public void onMonitorInfoBackClicked(View view) {
        finish();
    }

    public void onMonitorContinueClicked(View view) {
        finish();
    }

    private void showRows(List<String> values) {
        rows.clear();
        rows.addAll(values);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 192: {
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                List<String> values = new ArrayList<String>();
                List<JSONObject> questions = botQuestionManager.getQuestions();
                if (questions != null) {
                    for (JSONObject question : questions) {
                        values.add(question.getString("question"));
                    }
                }
                showRows(values);
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        if (result != null) {
            Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
