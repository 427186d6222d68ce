package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.CallCenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The verbal password (code word) the call center asks for, from the call center (136). In setup
 * (PLACE_KEY_IS_SETUP) Continue goes on to the numeric code.
 */
public class PPMonitorVerbalPwdActivity extends PPMonitorInfoActivity {

    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(getText(R.string.place_monitor_verbal_password), R.string.place_monitor_verbal_password_tip,
                getIntent().getBooleanExtra("PLACE_KEY_IS_SETUP", false));
    }

    @Override
    protected BaseManager[] managers() {
        return new BaseManager[] {callCenterManager};
    }

    @Override
    protected boolean requestInfo() {
        callCenterManager.requestCallCenter(logTag);
        return true;
    }

    @Override
    protected int nextSetupStep() {
        return 7;
    }

    @Override
    protected void onInfoReply(int reqid) {
        if (reqid == 136) {
            List<String> values = new ArrayList<String>();
            PPCallCenterModel callCenter = callCenterManager.getCallCenter();
            String codeWord = callCenter == null ? null : callCenter.getCodeWord();
            values.add(codeWord == null || codeWord.isEmpty() ? getString(R.string.place_monitor_not_set) : codeWord);
            showRows(values);
        }
    }
}
