/*
 * Sets up the app's notification channels and posts notifications that open the confirmation list
 * screen. createNotificationChannels registers one group and three channels, "message", "comment"
 * and "notice", which must exist before showNotification posts to one of them by id. Both methods
 * target API 26 and above, where channels and the channel-taking Notification.Builder constructor
 * exist.
 */
package com.ixrovik.presencepro.manager;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.notifications.PPNotificationConfirmListActivity;

public class NotificationHelper {
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context context) {
        // Every channel below joins this one group, so system settings list them together.
        String channelGroupId = "Channel_id";
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(channelGroupId, "Channel_sequence");
        getNotificationManager(context).createNotificationChannelGroup(notificationChannelGroup);

        String channelID = "message";
        String channelName = context.getString(R.string.notification_channel_message_title);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists does not reset importance or other behaviour
        // on Android, so changes to these settings reach only fresh installs.
        NotificationChannel notificationChannel_1 = new NotificationChannel(channelID, channelName, importance);
        notificationChannel_1.setGroup(channelGroupId);
        notificationChannel_1.setLightColor(Color.GREEN);
        // Message notifications hide their content on a secure lock screen, while comment and
        // notice notifications show it in full.
        notificationChannel_1.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager(context).createNotificationChannel(notificationChannel_1);

        String channelID_2 = "comment";
        String channelName_2 = context.getString(R.string.notification_channel_comment_title);
        int importance_2 = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel_2 = new NotificationChannel(channelID_2, channelName_2, importance_2);
        notificationChannel_2.setGroup(channelGroupId);
        notificationChannel_2.setLightColor(Color.BLUE);
        notificationChannel_2.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(notificationChannel_2);

        String channelId_3 = "notice";
        String channelName_3 = context.getString(R.string.notification_channel_notice_title);
        // Only notice uses high importance, which can appear as a heads-up banner; the other two
        // use the default level.
        int importance_3 = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel_3 = new NotificationChannel(channelId_3, channelName_3, importance_3);
        notificationChannel_3.setGroup(channelGroupId);
        notificationChannel_3.setLightColor(Color.RED);
        notificationChannel_3.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        getNotificationManager(context).createNotificationChannel(notificationChannel_3);
    }

    private static NotificationManager getNotificationManager (Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void showNotification(Context context, int id, String channelId, String title, String message) {
        Intent resultIntent = new Intent(context, PPNotificationConfirmListActivity.class);
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, all these notifications share one
        // PendingIntent that is updated in place. FLAG_IMMUTABLE stops the receiver from altering
        // the intent.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notificationBuilder = new Notification.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(getIconResource())
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);

        // The id decides replacement: posting again with the same id updates that notification
        // instead of adding another. Auto-cancel removes it once tapped.
        getNotificationManager(context).notify(id, notificationBuilder.build());
    }

    private static int getIconResource() {
        return R.drawable.app_logo_badge;
    }
}
