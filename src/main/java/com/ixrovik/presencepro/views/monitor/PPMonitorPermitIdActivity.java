package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.CallCenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm permit id of the monitored location, from the call center (136).
 */
public class PPMonitorPermitIdActivity extends PPMonitorInfoActivity {

    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(getText(R.string.place_monitor_permit_id), R.string.place_monitor_permit_id_tip, false);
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
    protected void onInfoReply(int reqid) {
        if (reqid == 136) {
            List<String> values = new ArrayList<String>();
            PPCallCenterModel callCenter = callCenterManager.getCallCenter();
            String permitId = callCenter == null ? null : callCenter.getPermitId();
            values.add(permitId == null || permitId.isEmpty() ? getString(R.string.place_monitor_not_set) : permitId);
            showRows(values);
        }
    }
}
