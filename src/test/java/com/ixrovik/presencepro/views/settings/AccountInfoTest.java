package com.ixrovik.presencepro.views.settings;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.rules.PPRuleTimeZoneActivity;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account info: the user's fields, saving names, the time zone of the home location. */
public class AccountInfoTest extends AppTestBase {

    private static final String EMAIL = "erin@example.com";

    private PPSettingAccountInfoActivity open() {
        signUp(EMAIL, "secret-pass");
        app.getSettings().setUserEmail(EMAIL);
        app.getSettings().setUserPassword("secret-pass");
        PPApp.startServices();
        final PPSettingAccountInfoActivity info = launch(PPSettingAccountInfoActivity.class);
        waitUntil("the user's email", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EMAIL.equals(((EditText) info.findViewById(R.id.et_account_email)).getText().toString());
            }
        });
        return info;
    }

    private PPUserInfoModel cloudUserInfo() {
        SessionManager.getInstance().requestUserInfo("check", null, null);
        assertTrue(await(SessionManager.getInstance(), "check").ok());
        return SessionManager.getInstance().getUserInfo();
    }

    @Test
    public void savedNamesReachTheCloud() {
        PPSettingAccountInfoActivity info = open();
        // the user taps into the field (Robolectric keeps the activity's focus apart)
        shadowOf(info).setCurrentFocus(info.findViewById(R.id.et_account_firstname));
        ((EditText) info.findViewById(R.id.et_account_firstname)).setText("Erin");
        ((EditText) info.findViewById(R.id.et_account_lastname)).setText("Moss");
        info.findViewById(R.id.btnsave).performClick();
        final View cancel = info.findViewById(R.id.btncancel);
        waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cancel.isEnabled();
            }
        });
        PPUserInfoModel user = cloudUserInfo();
        assertEquals("Erin", user.sUserFirstName);
        assertEquals("Moss", user.sUserLastName);
    }

    @Test
    public void aChangedPasswordSignsInAgainWithIt() {
        final PPSettingAccountInfoActivity info = open();
        info.findViewById(R.id.layout_accountinfo_pw).performClick();
        shadowOf(info).setCurrentFocus(info.findViewById(R.id.et_old_pw));
        ((EditText) info.findViewById(R.id.et_old_pw)).setText("secret-pass");
        ((EditText) info.findViewById(R.id.et_new_pw)).setText("better-pass");
        ((EditText) info.findViewById(R.id.et_again_pw)).setText("better-pass");
        info.findViewById(R.id.btnsave).performClick();
        waitUntil("signed in again with the new password", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "better-pass".equals(app.getSettings().getUserPassword()) && app.getSettings().isLoggedIn();
            }
        });
        SessionManager.getInstance().requestLogin("check", EMAIL, "better-pass", "-1");
        assertTrue(await(SessionManager.getInstance(), "check").ok());
    }

    @Test
    public void aChosenTimeZoneIsSetOnTheHomeLocation() {
        final PPSettingAccountInfoActivity info = open();
        info.findViewById(R.id.layout_accountinfo_timezone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(PPRuleTimeZoneActivity.class.getName(), pick.intent.getComponent().getClassName());

        PPRuleTimeZoneActivity zones = launch(PPRuleTimeZoneActivity.class, pick.intent);
        ListView list = (ListView) zones.findViewById(R.id.lv_timezones);
        int paris = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Europe/Paris".equals(list.getAdapter().getItem(i))) {
                paris = i;
            }
        }
        shadowOf(list).performItemClick(paris);
        assertEquals(PPRuleTimeZoneActivity.RESULT_TIMEZONE, shadowOf(zones).getResultCode());
        Intent chosen = shadowOf(zones).getResultIntent();
        assertEquals("Europe/Paris", chosen.getStringExtra("TIMEZONE"));

        shadowOf(info).receiveResult(pick.intent, PPRuleTimeZoneActivity.RESULT_TIMEZONE, chosen);
        waitUntil("the zone shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Europe/Paris".equals(((TextView) info.findViewById(R.id.tv_account_timezone)).getText().toString());
            }
        });
        assertEquals("Europe/Paris", cloudUserInfo().stimezoneId);
    }
}
