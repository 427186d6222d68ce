package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPCallCenterContactsModel;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.CallCenterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the three call center contacts of the professional monitoring service
 * (PLACE_KEY_INDEX_CONTACT 0-2), from the call center (136). In setup (PLACE_KEY_IS_SETUP)
 * Continue goes on to the next contact, after the third to the verbal password.
 */
public class PPMonitorContactActivity extends PPMonitorInfoActivity {

    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();
    private int contactIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactIndex = getIntent().getIntExtra("PLACE_KEY_INDEX_CONTACT", 0);
        showInfo(getString(R.string.place_monitor_contact_title, contactIndex + 1), R.string.place_monitor_contact_tip,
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
        return contactIndex < 2 ? contactIndex + 3 : 6;
    }

    @Override
    protected void onInfoReply(int reqid) {
        if (reqid == 136) {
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
        }
    }
}
