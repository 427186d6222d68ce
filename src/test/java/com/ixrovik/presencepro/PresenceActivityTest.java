package com.ixrovik.presencepro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.fragments.SettingsFragment;
import com.ixrovik.presencepro.views.PPIntroActivity;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.friends.PPFriendsFirstTimeActivity;
import com.ixrovik.presencepro.views.notifications.PPNotificationConfirmListActivity;
import com.ixrovik.presencepro.views.settings.PPSettingAboutActivity;
import com.ixrovik.presencepro.views.settings.PPSettingAccountInfoActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFirmwareJobsActivity;
import com.ixrovik.presencepro.views.settings.PPSettingFeedbackActivity;
import com.ixrovik.presencepro.views.settings.PPSettingPrivacyPolicyActivity;
import com.ixrovik.presencepro.views.settings.PPSettingTermsOfUseActivity;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: drawer, its footer, store and settings rows, sign-out, bad-key restart. */
public class PresenceActivityTest extends AppTestBase {

    private static final String EMAIL = "bob@example.com";

    /** A signed-up user, signed in as the sign-in screen leaves it, on the main screen at the position. */
    private PresenceActivity open(int position) {
        signUp(EMAIL, "secret-pass");
        return show(position);
    }

    /** The signed-in user's main screen at the position. */
    private PresenceActivity show(int position) {
        app.getSettings().setUserEmail(EMAIL);
        app.getSettings().setLoggedIn(true);
        PPApp.startServices();
        // the sign-in screen has the user info loaded before it opens the main screen
        SessionManager.getInstance().requestUserInfo("signIn", null, null);
        await(SessionManager.getInstance(), "signIn");
        app.getSettings().setDeviceIoHost(null);
        final int properties = cloud.answered("GET /properties/value");
        final int parameters = cloud.answered("POST /deviceio/parameters");
        PresenceActivity presence = launch(PresenceActivity.class, new Intent().putExtra("position", position));
        // its start-up requests answered, as a key ended later would refuse them: this phone
        // registered and its device-io host read (150, 102), the setup marker (200) and its
        // parameters (500)
        waitUntil("the start-up requests answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSettings().getDeviceIoHost() != null
                        && cloud.answered("GET /properties/value") > properties
                        && cloud.answered("POST /deviceio/parameters") > parameters;
            }
        });
        return presence;
    }

    private String started(PresenceActivity presence) {
        return nextScreen(presence).getComponent().getClassName();
    }

    private void clickOk(final String what) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void drawerCountsNewItems() {
        signUp(EMAIL, "secret-pass");
        app.getSettings().setBadgeCount("4", 3, app.getSettings().getUserId());
        PresenceActivity presence = launch(PresenceActivity.class, new Intent().putExtra("position", 0));
        ListView drawer = (ListView) presence.findViewById(R.id.list_slidermenu);
        View devicesRow = drawer.getAdapter().getView(2, null, drawer);
        TextView counter = (TextView) devicesRow.findViewById(R.id.counter);
        assertEquals(View.VISIBLE, counter.getVisibility());
        assertEquals("3", counter.getText().toString());
        View rulesRow = drawer.getAdapter().getView(4, null, drawer);
        assertTrue(rulesRow.findViewById(R.id.counter).getVisibility() != View.VISIBLE);
    }

    @Test
    public void friendsWithoutANameAskForItFirst() {
        final PresenceActivity presence = open(0);
        ListView drawer = (ListView) presence.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(5);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(presence).getNextStartedActivityForResult().intent;
        assertEquals(PPFriendsFirstTimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storeShowsTheShop() {
        PresenceActivity presence = open(6);
        WebView web = (WebView) presence.findViewById(R.id.wb_store_webview);
        assertEquals("https://shop.example/?inline=true", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        PresenceActivity presence = open(7);
        assertTrue(PresenceActivity.currentFragment instanceof SettingsFragment);
        Object[][] rows = {
                {R.id.layout_setting_account, PPSettingAccountInfoActivity.class},
                {R.id.layout_settings_notifications, PPNotificationConfirmListActivity.class},
                {R.id.layout_setting_about, PPSettingAboutActivity.class},
                {R.id.layout_setting_termsuse, PPSettingTermsOfUseActivity.class},
                {R.id.layout_setting_policy, PPSettingPrivacyPolicyActivity.class},
        };
        for (Object[] row : rows) {
            presence.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), started(presence));
        }
        presence.findViewById(R.id.layout_setting_problem).performClick();
        Intent feedback = nextScreen(presence);
        assertEquals(PPSettingFeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("problem", feedback.getStringExtra("action"));
    }

    @Test
    public void theFaqEntryOpensTheQuestions() {
        PresenceActivity presence = open(8);
        Intent faq = nextScreen(presence);
        assertEquals(PPSettingFaqActivity.class.getName(), faq.getComponent().getClassName());
        PPSettingFaqActivity questions = launch(PPSettingFaqActivity.class, faq);
        assertTrue(shows(questions.getWindow().getDecorView(), questions.getString(R.string.faq)));
    }

    @Test
    public void theFirmwareRowShowsOnlyWithJobs() {
        final PresenceActivity presence = open(7);
        final View row = presence.findViewById(R.id.layout_settings_firmware_jobs);
        waitUntil("no jobs: no row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.getVisibility() == View.GONE;
            }
        });
        DeviceManager.getInstance().registerDevice("test", "cam-2", "7000");
        assertTrue(await(DeviceManager.getInstance(), "test").ok());
        final PresenceActivity again = show(7);
        final View shown = again.findViewById(R.id.layout_settings_firmware_jobs);
        waitUntil("a job: the row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getVisibility() == View.VISIBLE;
            }
        });
        shown.performClick();
        assertEquals(PPSettingFirmwareJobsActivity.class.getName(), started(again));
    }

    @Test
    public void theSettingsSignOutReturnsToTheWelcomeScreen() {
        PresenceActivity presence = open(7);
        // paused, not stopped, as under the location permission dialog
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(presence);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(presence);
        // "all devices" picked, then cancelled: the dialog opens again at "this device"
        presence.findViewById(R.id.layout_setting_signout).performClick();
        pickAllDevicesAndCancel();
        presence.findViewById(R.id.layout_setting_signout).performClick();
        clickOk("sign out");
        assertEquals(PPRegisterOrSigninActivity.class.getName(), started(presence));
        assertFalse(app.getSettings().isLoggedIn());
        assertEquals(0, cloud.answered("GET /logout")); // only this phone signed out
    }

    @Test
    public void signOutOnThisDeviceReturnsToTheWelcomeScreen() {
        PresenceActivity presence = open(0);
        // "all devices" picked, then cancelled: the dialog opens again at "this device"
        presence.findViewById(R.id.btn_sign_out).performClick();
        pickAllDevicesAndCancel();
        presence.findViewById(R.id.btn_sign_out).performClick();
        clickOk("sign out");
        assertEquals(PPRegisterOrSigninActivity.class.getName(), started(presence));
        assertTrue(presence.isFinishing());
        assertNull(app.getSettings().getApiKey());
        assertEquals(0, cloud.answered("GET /logout")); // only this phone signed out
    }

    @Test
    public void signOutOnAllDevicesEndsTheKeyInTheCloud() {
        final PresenceActivity presence = open(0);
        final String key = app.getSettings().getApiKey();
        presence.findViewById(R.id.btn_sign_out).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        clickOk("sign out");
        // the welcome screen opens, or the launcher restarts signed out: a request of the closing
        // screen that reached the cloud after the key had ended restarts it, and the logout's own
        // reply is then dropped
        final java.util.List<String> opened = new java.util.ArrayList<String>();
        waitUntil("the welcome screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Intent next; (next = shadowOf(presence).getNextStartedActivity()) != null; ) {
                    opened.add(next.getComponent().getClassName());
                }
                return opened.contains(PPRegisterOrSigninActivity.class.getName())
                        || opened.contains(PPIntroActivity.class.getName());
            }
        });
        assertNull(app.getSettings().getApiKey());
        // the key is no longer good in the cloud
        assertRefused(key, presence);
    }

    @Test
    public void aRefusedKeyRestartsTheAppSignedOut() {
        PresenceActivity presence = open(0);
        cloud.revoke(app.getSettings().getApiKey());
        SessionManager.getInstance().requestUserInfo("any", null, null);
        Intent next = nextScreen(presence);
        assertEquals(PPIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(presence.isFinishing());
        assertNull(app.getSettings().getApiKey());
    }

    /** Picks "all devices" in the open sign-out dialog, then cancels it. */
    private void pickAllDevicesAndCancel() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** The cloud refuses the key: a request with it restarts the app at the launcher. */
    private void assertRefused(String key, PresenceActivity presence) {
        app.getSettings().setApiKey(key);
        PPApp.startServices();
        SessionManager.getInstance().requestUserInfo("check", null, null);
        assertEquals(PPIntroActivity.class.getName(), started(presence));
    }
}
