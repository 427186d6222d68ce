package com.ixrovik.presencepro.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.ixrovik.presencepro.util.Logger;

/**
 * Registers the app for push messages when Play Services answer. The push host is not served here,
 * so no token is obtained and nothing is sent: the registration stays unset.
 */
public class PPRegistrationIntentService extends IntentService {

    private static final String TAG = "PPRegIntentService";

    public PPRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.logDebug(TAG, "No push service available; registration skipped");
    }
}
