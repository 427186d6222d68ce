package com.ixrovik.presencepro.views;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Test;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** The notifications the cloud sent the user, listed by day. */
public class NotificationHistoryTest extends AppTestBase {

    @Test
    public void theCloudsNotificationsOfTodayAreListedAndAnotherDayListsItsOwn() {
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

        // the filter shows the day pickers; another day lists that day's notifications, none here
        history.findViewById(R.id.rl_filter).performClick();
        final WheelPicker day = (WheelPicker) history.findViewById(R.id.wp_day);
        waitUntil("the day picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return day.isShown() && day.getHeight() > 0;
            }
        });
        int step = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1;
        tap(day, step);
        waitUntil("another day's empty list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shows(screen, "Mode changed to AWAY") && history.findViewById(R.id.rl_no_notifications_info).isShown();
            }
        });
        tap(day, -step);
        waitUntil("today's notification again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(screen, "Mode changed to AWAY");
            }
        });
    }

    /** Taps the picker a third of its height above (-1) or below (1) its middle: the neighbouring item. */
    private static void tap(WheelPicker picker, int direction) {
        float y = picker.getHeight() / 2f + direction * picker.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth() / 2f, y, 0));
    }
}
