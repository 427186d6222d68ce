package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.BaseManager;

/**
 * First step of the monitoring setup: tells what the setup asks for; Continue stores step 1 and
 * opens the location step.
 */
public class PPMonitorWelcomeActivity extends PPMonitorInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(getText(R.string.place_monitor_welcome_title), R.string.place_monitor_welcome_tip, true);
    }

    @Override
    protected BaseManager[] managers() {
        return new BaseManager[0];
    }

    @Override
    protected boolean requestInfo() {
        return false;
    }

    @Override
    protected int nextSetupStep() {
        return 1;
    }

    @Override
    protected void onInfoReply(int reqid) {
    }
}
