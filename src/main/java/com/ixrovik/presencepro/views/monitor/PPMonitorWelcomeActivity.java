package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.content.Intent;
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
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.ParameterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of the monitoring setup: tells what the setup asks for; Continue stores step 1 and
 * opens the location step.
 */
public class PPMonitorWelcomeActivity extends Activity implements ResponseListener {
    private static final String logTag = PPMonitorWelcomeActivity.class.getSimpleName();

    private final ParameterManager parameterManager = ParameterManager.getInstance();
    private final ResponseHandler handler = new ResponseHandler(this);

    private boolean isSetup = false;
    private TextView tipText;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_info);

        isSetup = true;

        ((TextView) findViewById(R.id.tv_monitor_info_title)).setText(R.string.place_monitor_welcome_title);
        tipText = (TextView) findViewById(R.id.tv_monitor_info_tip);
        tipText.setText(R.string.place_monitor_welcome_tip);
        ((Button) findViewById(R.id.btn_monitor_continue)).setText(isSetup ? R.string.place_monitor_continue : R.string.place_monitor_done);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_monitor_info)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        parameterManager.registerHandler(handler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        parameterManager.unregisterHandler(logTag);
    }

    public void onMonitorInfoBackClicked(View view) {
        finish();
    }

    /**
     * In setup the next step is stored as the user's setup marker, then its screen opens.
     */
    public void onMonitorContinueClicked(View view) {
        if (isSetup) {
            DialogHelper.showProgress(this, false);
            parameterManager.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(1));
        } else {
            finish();
        }
    }

    private void showRows(List<String> values) {
        rows.clear();
        rows.addAll(values);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {

            case 203:
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                AppController.getInstance().getSettings().setOobeStep(1);
                startActivity(new Intent(this, PPMonitorLocationActivity.class).putExtra("PLACE_KEY_IS_SETUP", true));
                finish();
                break;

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
