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
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.ParameterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared part of the monitoring info screens (activity_monitor_info): a title, a tip, a list of
 * rows and a Done or, in setup, Continue button. The screen's managers answer to one handler under
 * the screen's tag while it is shown. A screen that is a setup step names the step Continue stores
 * as the user's setup marker (203); that step's screen then opens from PresenceActivity's step table.
 */
public abstract class PPMonitorInfoActivity extends Activity implements ResponseListener {
    protected final String logTag = getClass().getSimpleName();

    private final ParameterManager parameterManager = ParameterManager.getInstance();
    private final ResponseHandler handler = new ResponseHandler(this);

    private boolean isSetup = false;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    /**
     * The managers whose replies the screen shows, registered in this order.
     */
    protected abstract BaseManager[] managers();

    /**
     * Asks for what the screen shows; true when a reply is awaited (the progress shows until then).
     */
    protected abstract boolean requestInfo();

    /**
     * A reply of one of the screen's managers; the setup marker's reply (203) of a setup step is
     * handled by this class.
     */
    protected abstract void onInfoReply(int reqid);

    /**
     * The setup step Continue stores and opens, or -1 for a screen that is no setup step.
     */
    protected int nextSetupStep() {
        return -1;
    }

    /**
     * Whether the setup steps go through the call center contacts (the monitoring service's branch
     * of the step table) or straight to the numeric code.
     */
    protected boolean setupWithCallCenter() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_info);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_monitor_info)).setAdapter(adapter);
    }

    /**
     * Shows the title and tip; the button reads Continue in setup, else Done.
     */
    protected void showInfo(CharSequence title, int tip, boolean setup) {
        isSetup = setup;
        ((TextView) findViewById(R.id.tv_monitor_info_title)).setText(title);
        ((TextView) findViewById(R.id.tv_monitor_info_tip)).setText(tip);
        ((Button) findViewById(R.id.btn_monitor_continue)).setText(isSetup ? R.string.place_monitor_continue : R.string.place_monitor_done);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nextSetupStep() >= 0) parameterManager.registerHandler(handler, logTag);
        for (BaseManager manager : managers()) {
            manager.registerHandler(handler, logTag);
        }
        if (requestInfo()) DialogHelper.showProgress(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        if (nextSetupStep() >= 0) parameterManager.unregisterHandler(logTag);
        for (BaseManager manager : managers()) {
            manager.unregisterHandler(logTag);
        }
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
            parameterManager.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(nextSetupStep()));
        } else {
            finish();
        }
    }

    /**
     * Shows the rows of a reply; the progress closes.
     */
    protected void showRows(List<String> values) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        rows.clear();
        rows.addAll(values);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        if (reqid == 203 && nextSetupStep() >= 0) {
            if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
            AppController.getInstance().getSettings().setOobeStep(nextSetupStep());
            startActivity(PresenceActivity.setupStepIntent(this, nextSetupStep(), setupWithCallCenter()));
            finish();
        } else {
            onInfoReply(reqid);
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
