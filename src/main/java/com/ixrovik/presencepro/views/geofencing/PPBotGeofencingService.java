package com.ixrovik.presencepro.views.geofencing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.session.ParameterManager;

/**
 * Tells the server whether geofencing is on (extra EXTRA_BOT_GEOFENCING_STATE_NOTIFY 4099) or off
 * (4100), as the user property "user-geofencing".
 */
public class PPBotGeofencingService extends Service {

    private static final String TAG = PPBotGeofencingService.class.getSimpleName();

    public static final String EXTRA_BOT_GEOFENCING_STATE_NOTIFY = "EXTRA_BOT_GEOFENCING_STATE_NOTIFY";
    public static final int GEOFENCING_ENABLED = 4099;
    public static final int GEOFENCING_DISABLED = 4100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int state = intent == null ? -1 : intent.getIntExtra(EXTRA_BOT_GEOFENCING_STATE_NOTIFY, -1);
        if (state == GEOFENCING_ENABLED || state == GEOFENCING_DISABLED) {
            Logger.logDebug(TAG, "Geofencing state " + state);
            ParameterManager.getInstance().updateUserProperty(TAG, "user-geofencing",
                    String.valueOf(state == GEOFENCING_ENABLED));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
