package com.ixrovik.presencepro.views.videos;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPNotificationSubscriptions;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.session.SubscriptionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video settings the settings screen opens (extra "previous"). */
public class PPVideoSettingsActivityTest extends AppTestBase {

    private ActivityController<PPVideoSettingsActivity> screen;

    private PPVideoSettingsActivity openSettings() {
        signUp("videos@example.com", "password1");
        return settings();
    }

    private PPVideoSettingsActivity settings() {
        Intent intent = new Intent();
        intent.putExtra("previous", "settings");
        intent.setClassName(RuntimeEnvironment.getApplication(), PPVideoSettingsActivity.class.getName());
        screen = Robolectric.buildActivity(PPVideoSettingsActivity.class, intent).setup();
        final PPVideoSettingsActivity settings = screen.get();
        // the rows are filled once user info (121), subscriptions (176) and plans (238) came
        waitUntil("the rows filled", showing(settings, R.string.video_setting_email_notification_text));
        return settings;
    }

    private static Callable<Boolean> showing(final PPVideoSettingsActivity settings, final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(settings.getWindow().getDecorView(), settings.getString(text));
            }
        };
    }

    @Test
    public void autoDeleteIsSavedWithTheUser() {
        PPVideoSettingsActivity settings = openSettings();

        settings.findViewById(R.id.tb_user_auto_delete_on_off).performClick();
        waitUntil("auto delete shown on", showing(settings, R.string.video_setting_auto_delete_text_enable));

        SessionManager session = SessionManager.getInstance();
        session.requestUserInfo("test", null, null);
        assertTrue(await(session, "test").ok());
        assertEquals("1", session.getUserInfo().sFileUploadPolicy);
    }

    @Test
    public void anEmailPeriodPickedIsSaved() {
        final PPVideoSettingsActivity settings = openSettings();

        settings.findViewById(R.id.rl_email_notification_video).performClick();
        AlertDialog periods = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = periods.getListView();
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3); // "15 minutes"
        periods.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the period shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(settings.getWindow().getDecorView(), "15 min");
            }
        });
        // the push dialog saved without a pick keeps its period
        settings.findViewById(R.id.rl_mobile_notification_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper

        SubscriptionHelper subscriptions = SubscriptionHelper.getInstance();
        subscriptions.requestSubscriptions("test");
        assertTrue(await(subscriptions, "test").ok());
        assertEquals(900, subscriptions.getNotificationSubscriptions().get(0).emailPeriod);
        assertEquals(0, subscriptions.getNotificationSubscriptions().get(0).pushPeriod);
    }

    @Test
    public void pushNotificationsTurnedOffAreSaved() {
        PPVideoSettingsActivity settings = openSettings();
        screen.pause().resume(); // a partly covering window: paused, not stopped

        settings.findViewById(R.id.tb_user_mobile_notification_on_off).performClick();
        waitUntil("push shown off", showing(settings, R.string.video_setting_disable_text));

        SubscriptionHelper subscriptions = SubscriptionHelper.getInstance();
        subscriptions.requestSubscriptions("test");
        assertTrue(await(subscriptions, "test").ok());
        PPNotificationSubscriptions video = subscriptions.getNotificationSubscriptions().get(0);
        assertEquals(7, video.type);
        assertFalse(video.isPush);
    }

    @Test
    public void autoReplayIsKeptOnThePhone() {
        PPVideoSettingsActivity settings = openSettings();

        settings.findViewById(R.id.tb_user_auto_replay_on_off).performClick();

        assertTrue(PPApp.appSettings.isAutoReplayDisabled());
        // its dialog saved untouched keeps it off
        settings.findViewById(R.id.rl_auto_replay_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PPApp.appSettings.isAutoReplayDisabled());
        assertTrue(shows(settings.getWindow().getDecorView(), settings.getString(R.string.video_setting_auto_replay_text_disable)));
    }

    @Test
    public void deleteUnstarredKeepsAStarredVideo() throws IOException {
        oneRecordingUploaded();
        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList("test", null, "true", "0", null, null);
        assertTrue(await(files, "test").ok());
        files.updateDeviceFile("test", true, files.getDeviceFileInfo().fileList.get(0).sId, 5); // starred
        assertTrue(await(files, "test").ok());
        PPVideoSettingsActivity settings = settings();

        settings.findViewById(R.id.btn_delete_unstarred_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the main looper

        // answered after the delete: the files' requests go out one after the other
        files.requestFileList("test", null, "true", "0", null, null);
        assertTrue(await(files, "test").ok());
        assertEquals(1, files.getDeviceFileInfo().fileList.size());
    }

    @Test
    public void recoverOpensTheRecoverScreenAndBackAnswersOne() {
        PPVideoSettingsActivity settings = openSettings();

        settings.findViewById(R.id.rl_recover_deleted_video).performClick();
        assertEquals(PPRecoverVideosActivity.class.getName(), nextScreen(settings).getComponent().getClassName());

        settings.findViewById(R.id.btn_back).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(1, shadowOf(settings).getResultCode());
    }
}
