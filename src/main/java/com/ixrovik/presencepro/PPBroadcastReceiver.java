package com.ixrovik.presencepro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

public class PPBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Only boot completion is handled. Any failure, including an intent without an action,
            // is caught below and only printed.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                ArrayList<String> m_NotificationMsgSet = new ArrayList<String>();
                ArrayList<String> m_NotificationTimeSet = new ArrayList<String>();
                Toast.makeText(context, "Power on", Toast.LENGTH_SHORT).show();
                // collect the stored notification message and time keys
                Set<String> dummy = PPApp.appSettings.getKeys();
                for (String key: dummy){

                    // A key containing both markers lands only in the message list.
                    if(key.contains("NotificationMsg")) {
                        m_NotificationMsgSet.add(key);
                    }else{
                        if(key.contains("NotificationTime")) {
                            m_NotificationTimeSet.add(key);
                        }
                    }
                }

                int maxSize = m_NotificationMsgSet.size();
                // Every stored notification message is shown again after reboot.
                for (int i=0; i< maxSize; i++)
                {
                    String m_sGetMessage = PPApp.appSettings.getString(m_NotificationMsgSet.get(i));
                    DialogHelper.showNotification(context, m_sGetMessage,true,null);
                }

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
