/*
 * Displays the notification's displayText extra as the whole screen and cancels the system
 * notification whose id arrived in the same extras.
 */
package com.ixrovik.presencepro.views.notifications;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixrovik.presencepro.util.Logger;

/**
 * PPNotificationConfirmActivity shows the notification message and removes the notification.
 */
public class PPNotificationConfirmActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras;
		String message; // GCM message
		int id;

		extras = getIntent().getExtras();
		id = extras.getInt("id");
		// A missing key and an empty value each get their own placeholder text, so the screen is
		// never blank.
		if (extras.containsKey("displayText") == true) {
			message = extras.getString("displayText");
			if (TextUtils.isEmpty(message)) {
				message = "An Empty Message";
			}
		} else {
			message = "Don't contain Key";
		}

		// Show alert message
		TextView tv = new TextView(this);
		tv.setText(message);
		setContentView(tv);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// getInt returns 0 when id is absent, so notification 0 is cancelled in that case.
		nm.cancel(id); // And remove a notification
		Logger.logDebug("PPNotificationConfirmActivity", "notifiacation id== " + id);
	}
}
