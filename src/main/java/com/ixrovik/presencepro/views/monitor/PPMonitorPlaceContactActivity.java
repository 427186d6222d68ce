package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPSMSSubscriberModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.SmsSubscriberManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact who gets the group texts of the monitoring service (PLACE_KEY_INDEX_CONTACT), from the
 * SMS subscribers (905). In setup (PLACE_KEY_IS_SETUP) Continue goes on to the numeric code.
 */
public class PPMonitorPlaceContactActivity extends PPMonitorInfoActivity {

    private final SmsSubscriberManager smsSubscriberManager = SmsSubscriberManager.getInstance();
    private int contactIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactIndex = getIntent().getIntExtra("PLACE_KEY_INDEX_CONTACT", 0);
        showInfo(getString(R.string.place_monitor_contact_title, contactIndex + 1), R.string.place_monitor_place_contact_tip,
                getIntent().getBooleanExtra("PLACE_KEY_IS_SETUP", false));
    }

    @Override
    protected BaseManager[] managers() {
        return new BaseManager[] {smsSubscriberManager};
    }

    @Override
    protected boolean requestInfo() {
        smsSubscriberManager.requestSubscribers(logTag, (ArrayList) null);
        return true;
    }

    @Override
    protected int nextSetupStep() {
        return 3;
    }

    /**
     * Without the call center, step 3 is the numeric code.
     */
    @Override
    protected boolean setupWithCallCenter() {
        return false;
    }

    @Override
    protected void onInfoReply(int reqid) {
        if (reqid == 905) {
            List<String> values = new ArrayList<String>();
            List<PPSMSSubscriberModel> subscribers = smsSubscriberManager.getSubscribers();
            if (subscribers != null && contactIndex < subscribers.size()) {
                values.add(subscribers.get(contactIndex).name);
                values.add(subscribers.get(contactIndex).phone);
            } else {
                values.add(getString(R.string.place_monitor_not_set));
            }
            showRows(values);
        }
    }
}
