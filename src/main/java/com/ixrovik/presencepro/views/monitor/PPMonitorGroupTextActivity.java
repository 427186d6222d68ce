package com.ixrovik.presencepro.views.monitor;

import android.os.Bundle;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPSMSSubscriberModel;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.SmsSubscriberManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The people who get the monitoring service's group texts: the SMS subscribers (905).
 */
public class PPMonitorGroupTextActivity extends PPMonitorInfoActivity {

    private final SmsSubscriberManager smsSubscriberManager = SmsSubscriberManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showInfo(getText(R.string.place_monitor_group_text), R.string.place_monitor_group_text_tip, false);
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
    protected void onInfoReply(int reqid) {
        if (reqid == 905) {
            List<String> values = new ArrayList<String>();
            List<PPSMSSubscriberModel> subscribers = smsSubscriberManager.getSubscribers();
            if (subscribers != null) {
                for (PPSMSSubscriberModel subscriber : subscribers) {
                    values.add(subscriber.name + "\n" + subscriber.phone);
                }
            }
            if (values.isEmpty()) {
                values.add(getString(R.string.place_monitor_miss_contact));
            }
            showRows(values);
        }
    }
}
