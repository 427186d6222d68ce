package com.ixrovik.presencepro;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrovik.presencepro.views.monitor.PPMonitorLocationActivity;
import com.ixrovik.presencepro.views.monitor.PPMonitorWelcomeActivity;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's monitoring item (9) opens the setup step the user is at, behind the keypad when it is locked. */
public class MonitorSetupDrawerTest extends AppTestBase {

    private static final String PASSWORD = "Secret#123";

    private PresenceActivity openAtStep(int step, boolean locked) {
        signUp("setup@friends.example", PASSWORD);
        app.getSettings().setUserPassword(PASSWORD);
        app.getSettings().setLoggedIn(true);
        app.getSettings().setOobeStep(step);
        app.getSettings().setIdentityEnabled(locked);
        SessionManager.getInstance().requestUserInfo("signIn", null, null);
        await(SessionManager.getInstance(), "signIn");
        PresenceActivity presence = launch(PresenceActivity.class, new Intent().putExtra("position", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf((ListView) presence.findViewById(R.id.list_slidermenu)).performItemClick(9);
        return presence;
    }

    @Test
    public void anUnlockedUserGoesStraightToTheirStep() {
        PresenceActivity presence = openAtStep(0, false);
        assertEquals(PPMonitorWelcomeActivity.class.getName(), nextScreen(presence).getComponent().getClassName());
    }

    @Test
    public void aLockedUserGivesTheAccountPasswordBeforeTheStep() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PresenceActivity presence = openAtStep(1, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment keypad = (DialogFragment) presence.getFragmentManager().findFragmentByTag("PPMonitorKeypadDialogFragment");
        Dialog dialog = keypad.getDialog();
        assertNull(shadowOf(presence).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.et_password)).setText(PASSWORD);
        dialog.findViewById(R.id.tv_okay).performClick();
        Intent step = nextScreen(presence);
        assertEquals(PPMonitorLocationActivity.class.getName(), step.getComponent().getClassName());
        assertTrue(step.getBooleanExtra("PLACE_KEY_IS_SETUP", false));
    }
}
