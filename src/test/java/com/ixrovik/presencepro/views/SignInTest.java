package com.ixrovik.presencepro.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.fragments.DevicesFragment;
import com.ixrovik.presencepro.views.settings.PPSettingTermsOfUseActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.LoadingDialog;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret-pass";

    /** Signs up through the welcome, register and terms screens; returns the main screen's Intent. */
    private Intent signUpThroughScreens() {
        PPRegisterOrSigninActivity welcome = launch(PPRegisterOrSigninActivity.class);
        welcome.findViewById(R.id.btn_new_user).performClick();
        Intent next = nextScreen(welcome);
        final PPRegisterActivity register = launch(PPRegisterActivity.class, next);
        waitUntil("the operation token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SessionManager.getInstance().getOperationToken() != null
                        && SessionManager.getInstance().getOperationToken().getToken() != null;
            }
        });
        ((EditText) register.findViewById(R.id.et_register_email)).setText(EMAIL);
        ((EditText) register.findViewById(R.id.et_register_pw)).setText(PASSWORD);
        register.findViewById(R.id.btnregister).performClick();
        next = nextScreen(register);
        assertEquals(PPSettingTermsOfUseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("PPC_REGISTER_JUMPTO_TERMS", false));
        PPSettingTermsOfUseActivity terms = launch(PPSettingTermsOfUseActivity.class, next);
        terms.findViewById(R.id.btn_accept).performClick();
        return nextScreen(terms);
    }

    private PPSignInActivity signInScreen() {
        PPRegisterOrSigninActivity welcome = launch(PPRegisterOrSigninActivity.class);
        welcome.findViewById(R.id.rl_sign_in).performClick();
        return launch(PPSignInActivity.class, nextScreen(welcome));
    }

    private void type(PPSignInActivity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.et_sign_email)).setText(email);
        ((EditText) signIn.findViewById(R.id.et_sign_pw)).setText(password);
        signIn.findViewById(R.id.btnsignin).performClick();
    }

    @Test
    public void signUpThenSignInReachesTheMainScreenWithTheUsersDevices() {
        Intent main = signUpThroughScreens();
        assertEquals(PresenceActivity.class.getName(), main.getComponent().getClassName());
        PPApp.stopServices();
        // the next launch signs in by itself
        PPIntroActivity splash = launch(PPIntroActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(PresenceActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        PPApp.stopServices();
        app.getSettings().setApiKey(null);

        PPSignInActivity signIn = signInScreen();
        type(signIn, EMAIL, PASSWORD);
        main = nextScreen(signIn);
        assertEquals(PresenceActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(signIn.isFinishing());

        final PresenceActivity presence = launch(PresenceActivity.class, main);
        final ListView drawer = (ListView) presence.findViewById(R.id.list_slidermenu);
        ((DrawerLayout) presence.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        assertTrue(drawer.getAdapter().getCount() >= 9);
        // the footer names the signed-in user
        final TextView user = (TextView) drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer)
                .findViewById(R.id.tv_user_email);
        waitUntil("the user in the drawer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EMAIL.equals(user.getText().toString());
            }
        });
        // this phone registered itself as one of the user's devices: the device list shows it
        waitUntil("this phone registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getSettings().isDeviceRegistered();
            }
        });
        shadowOf(drawer).performItemClick(2);
        waitUntil("the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PresenceActivity.currentFragment instanceof DevicesFragment
                        && shows(presence.findViewById(R.id.frame_container), AppUtils.getDefaultDeviceName());
            }
        });
    }

    @Test
    public void wrongPasswordStaysOnSignInWithTheError() {
        signUp(EMAIL, PASSWORD);
        app.getSettings().setApiKey(null);

        final PPSignInActivity signIn = signInScreen();
        type(signIn, EMAIL, "wrong-pass");
        waitUntil("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing() && !(shown instanceof LoadingDialog);
            }
        });
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signIn.getString(R.string.sign_in_fail), shadowOf(error).getMessage().toString());
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
    }
}
