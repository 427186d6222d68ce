package com.ixrovik.presencepro.views.lintalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPAddDeviceActivity;
import com.ixrovik.virtuoso.models.PPAddDeviceModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w480dp-h1280dp") // the whole device catalogue on screen
public class LintAlertTest extends AppTestBase {

    private static final String SENSOR = "LintAlert-7F21";

    @Before
    public void signedInOnWifi() {
        DeviceManager.clearInstance(); // the device list of an earlier test's user
        signUp("lint@setup.example", "Secret#123");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    @Test
    public void setupStepsHandOnToRegistrationAndCalibration() throws Exception {
        Class<?>[] steps = {PPAddLintAlertStep1Activity.class, PPAddLintAlertStep2Activity.class, PPAddLintAlertStep3Activity.class,
                PPAddLintAlertStep4Activity.class, PPAddLintAlertStep5Activity.class, PPAddLintAlertWifiStep1Activity.class};
        PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        ListView products = catalogue.findViewById(R.id.lv_add_device);
        waitUntil("the lint alert offered", () -> product(products, 130) != null);
        product(products, 130).performClick();
        Intent next = nextScreen(catalogue);
        assertEquals(steps[0].getName(), next.getComponent().getClassName());
        for (int i = 0; i < steps.length - 1; i++) {
            @SuppressWarnings("unchecked")
            Activity step = launch((Class<Activity>) steps[i], next);
            step.findViewById(R.id.btn_next).performClick();
            next = nextScreen(step);
            assertEquals(steps[i + 1].getName(), next.getComponent().getClassName());
        }
        // the user leaves for the phone's Wi-Fi settings; the app comes back to the Wi-Fi step
        wifi().setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home", "00:11:22:33:44:55", "", -40, 2412),
                ShadowScanResult.newInstance(SENSOR, "00:11:22:33:44:66", "", -50, 2437)));
        ActivityController<PPAddLintAlertWifiStep1Activity> first = controller(PPAddLintAlertWifiStep1Activity.class, next);
        first.pause().stop();
        PPAddLintAlertWifiStep1Activity wifiStep1 = launch(PPAddLintAlertWifiStep1Activity.class, next);
        Intent pick = nextScreen(wifiStep1);
        assertEquals(Arrays.asList("Home", SENSOR), pick.getStringArrayListExtra("ssidList"));

        PPAddLintAlertWifiStep2Activity wifiStep2 = launch(PPAddLintAlertWifiStep2Activity.class, pick);
        ListView networks = wifiStep2.findViewById(R.id.lv_wifis);
        networks.performItemClick(null, 1, 1);
        Intent register = nextScreen(wifiStep2);
        assertEquals(SENSOR, register.getStringExtra("deviceId"));

        ActivityController<PPAddLintAlertWifiStep3Activity> wifiStep3 = controller(PPAddLintAlertWifiStep3Activity.class, register);
        runScheduled(wifiStep3.get(), "connectionTask"); // the server answers: the sensor is registered
        Intent verify = nextScreen(wifiStep3.get());
        assertEquals(SENSOR, verify.getStringExtra("deviceId"));
        wifiStep3.pause();

        ActivityController<PPAddLintAlertWifiStep4Activity> wifiStep4 = controller(PPAddLintAlertWifiStep4Activity.class, verify);
        View okay = wifiStep4.get().findViewById(R.id.btn_okay);
        View verified = wifiStep4.get().findViewById(R.id.tv_device_verified);
        waitUntil("the calibration prompt", () -> okay.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, verified.getVisibility()); // not before the sensor is calibrated
        // the sensor reports its signal type once calibrated
        DeviceManager.getInstance().setParameter("test", "sig.type", "1", SENSOR);
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        runScheduled(wifiStep4.get(), "calibrateTask");
        waitUntil("verified", () -> verified.getVisibility() == View.VISIBLE);
        wifiStep4.pause().stop().destroy();
    }

    @Test
    public void noNetworkSeenShowsTheLintAlertError() {
        wifi().setScanResults(Collections.emptyList());
        PPApp.appSettings.setLintAlertSetupPending(true);
        PPAddLintAlertWifiStep1Activity wifiStep1 = launch(PPAddLintAlertWifiStep1Activity.class);
        waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(wifiStep1.getString(R.string.lint_alert_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(wifiStep1).getNextStartedActivity() == null);
    }

    /** The shown row of the catalogue offering the product type. */
    private static View product(ListView products, int type) {
        for (int i = 0; i < products.getChildCount(); i++) {
            Object item = products.getItemAtPosition(products.getFirstVisiblePosition() + i);
            if (item instanceof PPAddDeviceModel && ((PPAddDeviceModel) item).getDeviceTypeId() == type) {
                return products.getChildAt(i);
            }
        }
        return null;
    }

    private static org.robolectric.shadows.ShadowWifiManager wifi() {
        return shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
    }

    private static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs at once the task the screen's timer would run 8 s later. */
    private static void runScheduled(Activity screen, String field) throws Exception {
        java.lang.reflect.Field task = screen.getClass().getDeclaredField(field);
        task.setAccessible(true);
        ((TimerTask) task.get(screen)).run();
    }
}
