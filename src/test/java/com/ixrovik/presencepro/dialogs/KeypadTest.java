package com.ixrovik.presencepro.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ValidationListener;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KeypadTest extends AppTestBase {

    private static final String PASSWORD = "Secret#123";

    private Activity host;
    private boolean validated;

    @Before
    public void signedInWithACode() {
        // the keypad's clicks play asset sounds: Robolectric's media player needs to know them
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        signUp("keypad@friends.example", PASSWORD);
        app.getSettings().setUserPassword(PASSWORD); // as the sign-up screen keeps it
        ParameterManager.getInstance().updateUserProperty("test", "numericCode", "1357");
        assertEquals(1, await(ParameterManager.getInstance(), "test").arg1);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theRightCodeChangesTheChosenMode() {
        PPKeypadDialogFragment keypad = show(new PPKeypadDialogFragment());
        Dialog dialog = keypad.getDialog();
        dialog.findViewById(R.id.rl_vacation).performClick();
        type(dialog, R.id.keypad_1, R.id.keypad_3, R.id.keypad_5, R.id.keypad_7);
        // vacation is sent as away
        waitUntil("mode changed", () -> "AWAY".equals(SessionManager.getInstance().getCurrentMode()));
        waitUntil("keypad closed", () -> !dialog.isShowing());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneValidates() {
        PPKeypadDialogFragment keypad = validator();
        keypad.setModeCode(1);
        show(keypad);
        Dialog dialog = keypad.getDialog();
        type(dialog, R.id.keypad_1, R.id.keypad_2, R.id.keypad_3, R.id.keypad_4);
        assertFalse(validated);
        assertTrue(dialog.isShowing());

        type(dialog, R.id.keypad_1, R.id.keypad_3, R.id.keypad_5, R.id.keypad_7);
        assertTrue(validated);
        assertFalse(dialog.isShowing());
        assertEquals("UNKNOWN", SessionManager.getInstance().getCurrentMode());
    }

    @Test
    public void threeWrongCodesLockTheKeypadForFiveSeconds() {
        PPKeypadDialogFragment keypad = show(validator());
        Dialog dialog = keypad.getDialog();
        type(dialog, R.id.keypad_1, R.id.keypad_1, R.id.keypad_1, R.id.keypad_1);
        type(dialog, R.id.keypad_2, R.id.keypad_2, R.id.keypad_2, R.id.keypad_2);
        assertFalse(DialogHelper.isProgressShowing());
        type(dialog, R.id.keypad_3, R.id.keypad_3, R.id.keypad_3, R.id.keypad_3);
        assertTrue(DialogHelper.isProgressShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(DialogHelper.isProgressShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(DialogHelper.isProgressShowing());
        assertFalse(validated);
    }

    @Test
    public void setupAsksForTheAccountPassword() {
        PPKeypadDialogFragment keypad = validator();
        keypad.setSetupMode();
        show(keypad);
        Dialog dialog = keypad.getDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("wrong");
        dialog.findViewById(R.id.tv_okay).performClick();
        assertFalse(validated);

        ((EditText) dialog.findViewById(R.id.et_password)).setText(PASSWORD);
        dialog.findViewById(R.id.tv_okay).performClick();
        assertTrue(validated);
    }

    private PPKeypadDialogFragment validator() {
        PPKeypadDialogFragment keypad = new PPKeypadDialogFragment();
        keypad.setValidationListener(new ValidationListener() {
            @Override
            public void onValidated() {
                validated = true;
            }
        });
        return keypad;
    }

    /** Shown as its callers show it; the codes (201) read before typing. */
    private PPKeypadDialogFragment show(PPKeypadDialogFragment keypad) {
        keypad.show(host.getFragmentManager(), "PPMonitorKeypadDialogFragment");
        waitUntil("codes read", () -> ParameterManager.getInstance().getPreference("ppc.api.numericCode") != null
                && keypad.getDialog() != null);
        return keypad;
    }

    private void type(Dialog dialog, int... keys) {
        for (int key : keys) {
            dialog.findViewById(key).performClick();
        }
    }
}
