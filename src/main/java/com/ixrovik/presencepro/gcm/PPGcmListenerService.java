package com.ixrovik.presencepro.gcm;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.util.Logger;

/**
 * Receives a push message (extras "message", plus "type" and "info" for DialogHelper) and shows it
 * as a notification. The push host is not served here, so messages arrive only through an Intent.
 */
public class PPGcmListenerService extends Service {

    private static final String TAG = "PPGcmListenerService";

    /**
     * Removes the notification with the given id from the notification area.
     */
    public static void resetNotificationArea(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
        DialogHelper.notificationCount = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            onMessageReceived(intent.getExtras());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void onMessageReceived(Bundle data) {
        String message = data.getString("message");
        Logger.logDebug(TAG, "Message: " + message);
        if (message == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isPowerOn = powerManager != null && powerManager.isInteractive();
        DialogHelper.showNotification(this, message, isPowerOn, data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
