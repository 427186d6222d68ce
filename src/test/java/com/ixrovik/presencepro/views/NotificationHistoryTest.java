package com.ixrovik.presencepro.views;

import android.view.View;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The notifications the cloud sent the user, listed by day (J15, J16). */
public class NotificationHistoryTest extends AppTestBase {

    @Test
    public void theCloudsNotificationsOfTodayAreListed() {
        signUp("gus@example.com", "secret-pass");
        PPApp.startServices();
        SessionManager.getInstance().requestModeChange("test", "away");
        assertTrue(await(SessionManager.getInstance(), "test").ok());

        PPNotificationActivity history = launch(PPNotificationActivity.class);
        final View screen = history.getWindow().getDecorView();
        waitUntil("the mode change notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(screen, "Mode changed to AWAY");
            }
        });
    }
}
