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
import com.ixrovik.virtuoso.models.PPCallCenterContactsModel;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.session.CallCenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the three call center contacts of the professional monitoring service
 * (PLACE_KEY_INDEX_CONTACT 0-2), from the call center (136). In setup (PLACE_KEY_IS_SETUP)
 * Continue goes on to the next contact, after the third to the verbal password.
 */
public class PPMonitorContactActivity extends Activity implements ResponseListener {
    private static final String logTag = PPMonitorContactActivity.class.getSimpleName();

    private final ParameterManager parameterManager = ParameterManager.getInstance();
    private final ResponseHandler handler = new ResponseHandler(this);
    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();
    private int contactIndex = 0;

    private boolean isSetup = false;
    private TextView tipText;
    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_info);

        isSetup = getIntent().getBooleanExtra("PLACE_KEY_IS_SETUP", false);
        contactIndex = getIntent().getIntExtra("PLACE_KEY_INDEX_CONTACT", 0);

        ((TextView) findViewById(R.id.tv_monitor_info_title)).setText(getString(R.string.place_monitor_contact_title, contactIndex + 1));
        tipText = (TextView) findViewById(R.id.tv_monitor_info_tip);
        tipText.setText(R.string.place_monitor_contact_tip);
        ((Button) findViewById(R.id.btn_monitor_continue)).setText(isSetup ? R.string.place_monitor_continue : R.string.place_monitor_done);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        ((ListView) findViewById(R.id.lv_monitor_info)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        parameterManager.registerHandler(handler, logTag);
        callCenterManager.registerHandler(handler, logTag);
        callCenterManager.requestCallCenter(logTag);
        DialogHelper.showProgress(this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        parameterManager.unregisterHandler(logTag);
        callCenterManager.unregisterHandler(logTag);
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
            parameterManager.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf((contactIndex < 2 ? contactIndex + 3 : 6)));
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
            case 136: {
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                List<String> values = new ArrayList<String>();
                PPCallCenterModel callCenter = callCenterManager.getCallCenter();
                if (callCenter != null && callCenter.getCallCenterContactsModelArrayList() != null
                        && contactIndex < callCenter.getCallCenterContactsModelArrayList().size()) {
                    PPCallCenterContactsModel contact = callCenter.getCallCenterContactsModelArrayList().get(contactIndex);
                    values.add(contact.name);
                    values.add(contact.phone);
                } else {
                    values.add(getString(R.string.place_monitor_not_set));
                }
                showRows(values);
                break;
            }

            case 203:
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                AppController.getInstance().getSettings().setOobeStep((contactIndex < 2 ? contactIndex + 3 : 6));
                startActivity(contactIndex < 2
                        ? new Intent(this, PPMonitorContactActivity.class).putExtra("PLACE_KEY_IS_SETUP", true).putExtra("PLACE_KEY_INDEX_CONTACT", contactIndex + 1)
                        : new Intent(this, PPMonitorVerbalPwdActivity.class).putExtra("PLACE_KEY_IS_SETUP", true));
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
