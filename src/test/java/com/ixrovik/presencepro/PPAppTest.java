package com.ixrovik.presencepro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.presencepro.views.devices.PPThirdpartyApplicationsWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The application: its start and the storybook's way back into the app's screens. */
public class PPAppTest extends AppTestBase {

    @Test
    public void theAppStartsWithItsNotificationChannels() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PPApp);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String channel : new String[]{"message", "comment", "notice"}) {
            assertNotNull(channel, manager.getNotificationChannel(channel));
        }
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("notice").getImportance());
    }

    @Test
    public void theStorybookOpensTheAppsSetupScreens() {
        PPRegisterOrSigninActivity from = launch(PPRegisterOrSigninActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("DEVICEID", "cam-7");

        StorybookNavigator.getInstance().openSetup(from, bundle);
        Intent next = nextScreen(from);
        assertEquals(PPDeviceLocalViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam-7", next.getStringExtra("DEVICEID"));

        StorybookNavigator.getInstance().openDeviceSetup(from, "Thermostat", "t-1", 4);
        next = nextScreen(from);
        assertEquals(PPThirdpartyApplicationsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t-1", next.getStringExtra("id"));
        assertEquals(4, next.getIntExtra("EVO_DEVICE_TYPE", 0));

        StorybookNavigator.getInstance().openThermostatSetup(from, bundle, true);
        next = nextScreen(from);
        assertEquals(PPDeviceWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("HAS_OPTION", false));
    }
}
