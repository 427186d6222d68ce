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
import com.ixrovik.virtuoso.models.PPCallCenterContactsModel;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.session.CallCenterManager;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationUserModel;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The call tree of the professional monitoring service: the account holder, then the call center
 * contacts (140, then 136).
 */
public class PPMonitorCallTreeActivity extends Activity implements ResponseListener {
    private static final String logTag = PPMonitorCallTreeActivity.class.getSimpleName();

    private final ResponseHandler handler = new ResponseHandler(this);
    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();
    private final SessionManager sessionManager = SessionManager.getInstance();

    private TextView tipText;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_info);

        ((TextView) findViewById(R.id.tv_monitor_info_title)).setText(R.string.place_monitor_call_tree);
        tipText = (TextView) findViewById(R.id.tv_monitor_info_tip);
        tipText.setText(R.string.place_monitor_call_tree_tip);
        ((Button) findViewById(R.id.btn_monitor_continue)).setText(R.string.place_monitor_done);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_monitor_info)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionManager.registerHandler(handler, logTag);
        callCenterManager.registerHandler(handler, logTag);
        sessionManager.requestUserData(logTag, null, null);
        DialogHelper.showProgress(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        sessionManager.unregisterHandler(logTag);
        callCenterManager.unregisterHandler(logTag);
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
            case 140:
                callCenterManager.requestCallCenter(logTag);
                break;

            case 136: {
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                List<String> values = new ArrayList<String>();
                PPUserInformationUserModel user = sessionManager.getUserInformationUser();
                if (user != null && user.getFirstName() != null && !user.getFirstName().isEmpty()) {
                    values.add(user.getFirstName());
                }
                PPCallCenterModel callCenter = callCenterManager.getCallCenter();
                if (callCenter != null && callCenter.getCallCenterContactsModelArrayList() != null) {
                    for (PPCallCenterContactsModel contact : callCenter.getCallCenterContactsModelArrayList()) {
                        values.add(contact.name + "\n" + contact.phone);
                    }
                }
                if (values.isEmpty()) {
                    values.add(getString(R.string.place_monitor_miss_contact));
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
