package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.LoadingDialog;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's auto-login, the welcome screen's URL setting, sign-up and sign-in rules, forgot password. */
public class AccountTest extends AppTestBase {

    private static final String EMAIL = "dora@example.com";
    private static final String PASSWORD = "secret-pass";

    /** The message of the alert the screen shows next (not the progress dialog). */
    private String alert() {
        waitUntil("an alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing() && !(shown instanceof LoadingDialog);
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Signed in earlier: what the sign-in screen saved. */
    private void signedInBefore(String password) {
        signUp(EMAIL, PASSWORD);
        app.getSettings().setUserEmail(EMAIL);
        app.getSettings().setUserPassword(password);
        app.getSettings().setLoggedIn(true);
        app.getSettings().setApiKey(null);
    }

    @Test
    public void theLauncherSignsInAgainAndOpensAMediaLink() {
        signedInBefore(PASSWORD);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.homeapp.example/media/m42?userName=" + EMAIL));
        PPIntroActivity splash = launch(PPIntroActivity.class, link);
        Intent next = nextScreen(splash);
        assertEquals(PresenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("position", 0));
        assertEquals("m42", next.getStringExtra("mediaID"));
        assertTrue(app.getSettings().isDeviceRegistered());
    }

    @Test
    public void aMediaLinkWithoutTheUserNameOpensTheMedia() {
        signedInBefore(PASSWORD);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.homeapp.example/media/m42"));
        PPIntroActivity splash = launch(PPIntroActivity.class, link);
        Intent next = nextScreen(splash);
        assertEquals(PresenceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("m42", next.getStringExtra("mediaID"));
    }

    @Test
    public void aChangedPasswordSignsTheLauncherOut() {
        signedInBefore("old-password");
        PPIntroActivity splash = launch(PPIntroActivity.class, new Intent(Intent.ACTION_MAIN));
        // the app restarts at the launcher, signed out
        assertEquals(PPIntroActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertFalse(app.getSettings().isLoggedIn());
    }

    @Test
    public void theUrlSettingPointsTheAppAtAnotherCloud() {
        app.getSettings().setServerUrl("https://production.server.example");
        PPRegisterOrSigninActivity welcome = launch(PPRegisterOrSigninActivity.class);
        welcome.findViewById(R.id.rl_url_setting).performClick();
        Intent next = nextScreen(welcome);
        assertEquals(PPDynamicUrlSettingActivity.class.getName(), next.getComponent().getClassName());
        PPDynamicUrlSettingActivity setting = launch(PPDynamicUrlSettingActivity.class, next);
        ((EditText) setting.findViewById(R.id.et_server_url)).setText(cloud.url());
        setting.findViewById(R.id.btn_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(cloud.url(), app.getSettings().getServerUrl());
        // the app now talks to that cloud
        SessionManager.getInstance().requestOperationToken("test", "1");
        assertTrue(await(SessionManager.getInstance(), "test").ok());
    }

    @Test
    public void fiveTapsShowTheUrlSettingOnTheProductionCloud() {
        app.getSettings().setServerUrl("https://production.server.example");
        PPRegisterOrSigninActivity welcome = launch(PPRegisterOrSigninActivity.class);
        android.view.View urlRow = welcome.findViewById(R.id.rl_url_setting);
        assertEquals(android.view.View.INVISIBLE, urlRow.getVisibility());
        for (int i = 0; i < 5; i++) {
            assertEquals(android.view.View.INVISIBLE, urlRow.getVisibility());
            welcome.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            welcome.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(android.view.View.VISIBLE, urlRow.getVisibility());
        assertEquals("https://production.server.example", app.getSettings().getServerUrl());
    }

    @Test
    public void aShortPasswordIsRefusedBeforeSignUp() {
        PPRegisterActivity register = launch(PPRegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_register_email)).setText(EMAIL);
        ((EditText) register.findViewById(R.id.et_register_pw)).setText("short");
        register.findViewById(R.id.btnregister).performClick();
        assertEquals(register.getString(R.string.need_pw), alert());
        assertTrue(register.findViewById(R.id.btnregister).isEnabled());
    }

    @Test
    public void aTakenEmailIsRefusedAndRetriedWithANewToken() {
        signUp(EMAIL, PASSWORD);
        app.getSettings().setApiKey(null);
        PPRegisterActivity register = launch(PPRegisterActivity.class);
        waitUntil("the operation token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().getOperationToken() != null
                        && SessionManager.getInstance().getOperationToken().getToken() != null;
            }
        });
        final String used = SessionManager.getInstance().getOperationToken().getToken();
        ((EditText) register.findViewById(R.id.et_register_email)).setText(EMAIL);
        ((EditText) register.findViewById(R.id.et_register_pw)).setText(PASSWORD);
        register.findViewById(R.id.btnregister).performClick();
        assertEquals(register.getString(R.string.err_msg_duplicate_user), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("a new token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !used.equals(SessionManager.getInstance().getOperationToken().getToken());
            }
        });
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void repeatedWrongPasswordsLockTheAccount() {
        signUp(EMAIL, PASSWORD);
        app.getSettings().setApiKey(null);
        PPSignInActivity signIn = launch(PPSignInActivity.class);
        ((EditText) signIn.findViewById(R.id.et_sign_email)).setText(EMAIL);
        ((EditText) signIn.findViewById(R.id.et_sign_pw)).setText("wrong-pass");
        for (int i = 0; i < 5; i++) {
            signIn.findViewById(R.id.btnsignin).performClick();
            assertEquals(signIn.getString(R.string.sign_in_fail), alert());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        ((EditText) signIn.findViewById(R.id.et_sign_pw)).setText(PASSWORD);
        signIn.findViewById(R.id.btnsignin).performClick();
        String locked = signIn.getString(R.string.locked_account, "");
        assertTrue(alert().startsWith(locked.substring(0, locked.length() - 1)));
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheResetAndReturnsTheEmail() {
        signUp(EMAIL, PASSWORD);
        app.getSettings().setApiKey(null);
        PPSignInActivity signIn = launch(PPSignInActivity.class);
        ((EditText) signIn.findViewById(R.id.et_sign_email)).setText(EMAIL);
        signIn.findViewById(R.id.btnforgotpw).performClick();
        Intent next = nextScreen(signIn);
        assertEquals(PPForgotPWActivity.class.getName(), next.getComponent().getClassName());
        PPForgotPWActivity forgot = launch(PPForgotPWActivity.class, next);
        assertEquals(EMAIL, ((EditText) forgot.findViewById(R.id.et_forgot_email)).getText().toString());
        forgot.findViewById(R.id.btn_send).performClick();
        assertEquals(forgot.getString(R.string.forgot_pw_sent, EMAIL), alert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PPSignInActivity.RESULT_LOGGED_IN, shadowOf(forgot).getResultCode());
        assertEquals(EMAIL, shadowOf(forgot).getResultIntent().getStringExtra("Email"));
    }

    @Test
    public void forgotPasswordForAnUnknownEmailShowsTheError() {
        PPForgotPWActivity forgot = launch(PPForgotPWActivity.class, new Intent().putExtra("email", "nobody@example.com"));
        forgot.findViewById(R.id.btn_send).performClick();
        assertNotEquals(forgot.getString(R.string.forgot_pw_sent, "nobody@example.com"), alert());
        assertFalse(forgot.isFinishing());
    }
}
