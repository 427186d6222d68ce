package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPCallCenterContactsModel;
import com.ixrovik.virtuoso.models.PPCallCenterModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationUserModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.CallCenterManager;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The call tree of the professional monitoring service: the account holder, then the call center
 * contacts (140, then 136).
 */
public class PPMonitorCallTreeActivity extends PPMonitorInfoActivity {

    private final CallCenterManager callCenterManager = CallCenterManager.getInstance();
    private final SessionManager sessionManager = SessionManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(getText(R.string.place_monitor_call_tree), R.string.place_monitor_call_tree_tip, false);
    }

    @Override
    protected BaseManager[] managers() {
        return new BaseManager[] {sessionManager, callCenterManager};
    }

    @Override
    protected boolean requestInfo() {
        sessionManager.requestUserData(logTag, null, null);
        return true;
    }

    @Override
    protected void onInfoReply(int reqid) {
        switch (reqid) {
            case 140:
                callCenterManager.requestCallCenter(logTag);
                break;

            case 136: {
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
}
