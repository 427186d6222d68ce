package com.ixrovik.presencepro.views.notifications;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPBroadcastReceiver;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.gcm.PPGcmListenerService;
import com.ixrovik.presencepro.views.PPIntroActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFirmwareJobsActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.devices.PPFirmwareJobModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push display, the stored notifications list and the firmware upgrade screens (PPGcmListenerService). */
public class NotificationsTest extends AppTestBase {

    @Before
    public void emptyStore() {
        // the store is kept for the process (AppUtils): start each test with none stored
        AppUtils.getNotificationStore(RuntimeEnvironment.getApplication()).deleteAll();
    }

    private void push(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PPGcmListenerService.class);
        intent.putExtra("message", message);
        Robolectric.buildService(PPGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static View button(View view, String text) {
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPushShowsANotificationThatOpensTheStoredList() {
        push("Front door opened");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("message", shown.getChannelId());
        assertEquals("Front door opened", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PPNotificationConfirmListActivity.class.getName(), tap.getComponent().getClassName());

        PPNotificationConfirmListActivity list = launch(PPNotificationConfirmListActivity.class, tap);
        assertTrue(shows(list.getWindow().getDecorView(), "Front door opened"));
    }

    @Test
    public void aTappedNotificationIsDeletedAndFinishGoesToTheStart() {
        AppUtils.getNotificationStore(RuntimeEnvironment.getApplication()).addNotification("Window opened", "Mon Jan 06, 2025", "2025-01-06 10:00:00");
        push("Motion in hall");
        PPNotificationConfirmListActivity list = launch(PPNotificationConfirmListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.list_notification);
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());

        // the row is gone from the store too
        list = launch(PPNotificationConfirmListActivity.class);
        rows = (ListView) list.findViewById(R.id.list_notification);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(shows(list.getWindow().getDecorView(), "Window opened"));

        list.findViewById(R.id.btn_clear).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_no_notifications).getVisibility());
        list.findViewById(R.id.btn_finish).performClick();
        assertEquals(PPIntroActivity.class.getName(), nextScreen(list).getComponent().getClassName());
    }

    @Test
    public void anUpgradeConfirmedFromTheListOrPushedIsScheduledNowAndTheJobsShowIt() {
        signUp("carl@example.com", "secret-pass");
        final DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("test", "cam-1", "7000");
        assertTrue(await(devices, "test").ok());
        devices.updateDevice("test", "cam-1", new com.alibaba.fastjson.JSONObject().fluentPut("desc", "Garage"));
        assertTrue(await(devices, "test").ok());
        devices.registerDevice("test", "cam-2", "7000");
        assertTrue(await(devices, "test").ok());

        final PPSettingFirmwareJobsActivity jobs = launch(PPSettingFirmwareJobsActivity.class);
        final ListView rows = (ListView) jobs.findViewById(R.id.lv_firmware_jobs);
        waitUntil("the two firmware jobs", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() == 2 && shows(rows, "2.0 >> 2.1");
            }
        });
        // jobs nobody touched wait for the user: the row of one opens the upgrade screen with its message
        assertTrue(shows(rows, jobs.getString(R.string.firmware_status_available)));
        int garage = ((PPFirmwareJobModel) rows.getAdapter().getItem(0)).getDevice().getId().equals("cam-1") ? 0 : 1;
        shadowOf(rows).performItemClick(garage);
        PPGCMUpgradeActivity fromList = launch(PPGCMUpgradeActivity.class, nextScreen(jobs));
        waitUntil("the confirm dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Garage: 2.0 >> 2.1", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PPSettingFirmwareJobsActivity.class.getName(), nextScreen(fromList).getComponent().getClassName());

        Intent upgrade = new Intent().putExtra("deviceId", "cam-2").putExtra("isPush", true);
        PPGCMUpgradeActivity activity = launch(PPGCMUpgradeActivity.class, upgrade);
        button(activity.getWindow().getDecorView(), activity.getString(R.string.confirm)).performClick();
        assertEquals(PPSettingFirmwareJobsActivity.class.getName(), nextScreen(activity).getComponent().getClassName());

        devices.requestFirmwareJobs("test");
        assertTrue(await(devices, "test").ok());
        assertEquals(2, devices.getFirmwareJobs().get(0).getStatus());
        assertEquals(2, devices.getFirmwareJobs().get(1).getStatus());
    }

    @Test
    public void aVideoAlertOffersToViewTheMedia() {
        Intent alert = new Intent().putExtra("Message", "Motion recorded").putExtra("Type", 7).putExtra("FieldID", "f-9");
        PPGCMAlertActivity activity = launch(PPGCMAlertActivity.class, alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Motion recorded", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent next = nextScreen(activity);
        assertEquals(PresenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("position", 0));
        assertEquals("f-9", next.getStringExtra("mediaID"));
    }

    @Test
    public void aConfirmedNotificationIsShownAndLeavesTheShade() {
        push("Garage open");
        PPNotificationConfirmActivity confirm = launch(PPNotificationConfirmActivity.class,
                new Intent().putExtra("id", 1).putExtra("displayText", "Garage open"));
        assertTrue(shows(confirm.getWindow().getDecorView(), "Garage open"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void afterABootTheKeptMessagesAreShownAgain() {
        app.getSettings().putString("Back door opened", "NotificationMsg1");
        new PPBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Back door opened", shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString());
    }
}
