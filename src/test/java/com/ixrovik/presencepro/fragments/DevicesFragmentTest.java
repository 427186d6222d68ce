package com.ixrovik.presencepro.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPGateWayVideoActivity;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device list: sections and rows, row taps, toggles, QR registration. */
public class DevicesFragmentTest extends AppTestBase {

    private static final String EMAIL = "devices@example.com";
    private DeviceManager devices;

    @Before
    public void signedIn() {
        devices = DeviceManager.getInstance();
        signUp(EMAIL, "Secret#123");
        app.getSettings().setUserEmail(EMAIL);
        app.getSettings().setLoggedIn(true);
        app.getSettings().setShowHelpOverlay(false);
        SessionManager.getInstance().requestUserInfo("signIn", null, null);
        await(SessionManager.getInstance(), "signIn");
    }

    /** A device the user set up earlier, with its name. */
    private void device(String id, String type, String name) {
        devices.registerDevice("test", id, type);
        assertEquals(1, await(devices, "test").arg1);
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        setUp.put("desc", name);
        devices.updateDevice("test", id, setUp);
        assertEquals(1, await(devices, "test").arg1);
    }

    private PresenceActivity deviceList() {
        PPApp.startServices();
        PresenceActivity presence = launch(PresenceActivity.class, new Intent().putExtra("position", 2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PresenceActivity.currentFragment instanceof DevicesFragment);
        return presence;
    }

    /** The row of the list showing the text. */
    private View row(PresenceActivity presence, String text) {
        ListView list = presence.findViewById(R.id.lv_device);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            row.measure(0, 0);
            if (showsText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE
                && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The listed row (a gateway is its section's header) of the device. */
    private PPDeviceInfoModel listed(String deviceId) {
        for (PPDeviceInfoModel device : devices.getDevices()) {
            if (deviceId.equals(device.sDeviceId)) {
                return device;
            }
        }
        return null;
    }

    private String parameter(String deviceId, String name) {
        devices.requestCurrentMeasurements("test", deviceId);
        assertEquals(1, await(devices, "test").arg1);
        return devices.getParameterValue(name);
    }

    @Test
    public void theListShowsTheGatewaySectionAndASensorRowOpensItsLocalView() {
        device("gw-1", "10031", "Hall gateway");
        device("door-1", "10014", "Front door");
        PresenceActivity presence = deviceList();
        waitUntil("the sensor listed", () -> shows(presence.getWindow().getDecorView(), "Front door"));
        assertTrue(shows(presence.getWindow().getDecorView(), "Hall gateway"));

        row(presence, "Front door").performClick();
        Intent local = nextScreen(presence);
        assertEquals(PPDeviceLocalViewActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("door-1", local.getStringExtra("deviceId"));
        assertEquals("10014", local.getStringExtra("deviceType"));
        assertEquals("Front door", local.getStringExtra("deviceTitle"));
    }

    @Test
    public void aSensorWithoutALocalScreenOpensItsPageOnTheServer() {
        device("gw-1", "10031", "Hall gateway");
        device("motion-1", "10038", "Hall motion");
        PresenceActivity presence = deviceList();
        waitUntil("the sensor listed", () -> shows(presence.getWindow().getDecorView(), "Hall motion"));
        row(presence, "Hall motion").performClick();
        Intent web = nextScreen(presence);
        assertEquals(com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity.class.getName(), web.getComponent().getClassName());
        android.webkit.WebView page = launch(com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity.class, web)
                .findViewById(R.id.device_webView);
        String url = PPApp.getServerUrl() + "/products/10038/?locationId=" + listed("motion-1").nLocationId
                + "&id=motion-1&header=false&footer=false&lang=" + java.util.Locale.getDefault().getLanguage();
        waitUntil("the page loaded", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void theGatewayHeaderOpensTheGatewayInformation() {
        device("gw-1", "10031", "Hall gateway");
        device("door-1", "10014", "Front door");
        PresenceActivity presence = deviceList();
        waitUntil("the gateway listed", () -> shows(presence.getWindow().getDecorView(), "Hall gateway"));
        row(presence, "Hall gateway").findViewById(R.id.ll_gateway_list).performClick();
        Intent info = nextScreen(presence);
        assertEquals(com.ixrovik.presencepro.views.devices.PPPresenceGatewayInformationActivity.class.getName(),
                info.getComponent().getClassName());
        assertEquals("gw-1", info.getStringExtra("deviceId"));
        assertEquals("10031", info.getStringExtra("deviceType"));
        assertTrue(info.getBooleanExtra("connection", false));
    }

    @Test
    public void thePlugToggleSwitchesThePlug() {
        device("gw-1", "10031", "Hall gateway");
        device("plug-1", "10035", "Desk lamp");
        PresenceActivity presence = deviceList();
        waitUntil("the plug listed", () -> shows(presence.getWindow().getDecorView(), "Desk lamp"));
        android.widget.CompoundButton toggle = row(presence, "Desk lamp").findViewById(R.id.tb_on_off);
        toggle.performClick();
        waitUntil("the plug switched on", () -> "1".equals(parameter("plug-1", "outletStatus")));
    }

    @Test
    public void theLedToggleTurnsTheLedOn() {
        device("gw-1", "10031", "Hall gateway");
        device("led-1", "10036", "Porch light");
        PresenceActivity presence = deviceList();
        waitUntil("the LED listed", () -> shows(presence.getWindow().getDecorView(), "Porch light"));
        row(presence, "Porch light").findViewById(R.id.tb_on_off).performClick();
        waitUntil("the LED on", () -> "true".equals(parameter("led-1", "state")));
    }

    @Test
    public void theThermostatIsListedUnderClimateWithItsSetpoint() {
        device("gw-1", "10031", "Hall gateway");
        device("th-1", "10037", "Hall thermostat");
        thermostatHeating("th-1");
        PresenceActivity presence = deviceList();
        waitUntil("the thermostat listed", () -> shows(presence.getWindow().getDecorView(), "Hall thermostat"));
        assertTrue(shows(presence.getWindow().getDecorView(), presence.getString(R.string.separator_climate_control)));
        View row = row(presence, "Hall thermostat");
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_thermostat).getVisibility());
        assertTrue(showsText(row, "68\u00B0F"));
    }

    @Test
    public void lettingGoOfTheThermostatBarSendsTheSetpointItShows() {
        device("gw-1", "10031", "Hall gateway");
        device("th-1", "10037", "Hall thermostat");
        thermostatHeating("th-1");
        PresenceActivity presence = deviceList();
        waitUntil("the thermostat listed", () -> shows(presence.getWindow().getDecorView(), "Hall thermostat"));
        // the bar reads the unit from the preferences, whose missing unit is written back as F
        waitUntil("the unit known", () -> cloud.answered("PUT /properties") > 0);
        View row = row(presence, "Hall thermostat");
        android.widget.SeekBar bar = row.findViewById(R.id.sb_target_control);
        bar.setProgress(bar.getProgress() + 3); // dragged up from 68 to 71 \u00B0F, 21.7 \u00B0C
        assertTrue(showsText(row, "71\u00B0F"));
        int sent = cloud.answered("PUT /devices/parameters");
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitUntil("the setpoint sent", () -> cloud.answered("PUT /devices/parameters") > sent);
        assertEquals("22", parameter("th-1", "heatingSetpoint"));
    }

    @Test
    public void aRunningLintAlertShowsTheVentStatus() {
        device("lint-1", "130", "Dryer vent");
        List<JSONObject> state = new ArrayList<JSONObject>();
        for (String[] p : new String[][]{{"sig.status", "1"}, {"sig.curMaxLed", "5"}}) {
            JSONObject parameter = new JSONObject();
            parameter.put("name", p[0]);
            parameter.put("value", p[1]);
            state.add(parameter);
        }
        devices.setParameters("test", "lint-1", state);
        assertEquals(1, await(devices, "test").arg1);
        PresenceActivity presence = deviceList();
        waitUntil("the lint alert listed", () -> shows(presence.getWindow().getDecorView(), "Dryer vent"));
        assertTrue(showsText(row(presence, "Dryer vent"), presence.getString(R.string.lint_alert_device_status_blocked)));
    }

    @Test
    public void aMissingTemperatureUnitIsStoredAsFahrenheit() {
        deviceList();
        com.ixrovik.virtuoso.session.ParameterManager preferences = com.ixrovik.virtuoso.session.ParameterManager.getInstance();
        waitUntil("the unit written back", () -> {
            preferences.requestParameters("test");
            assertEquals(1, await(preferences, "test").arg1);
            return "F".equals(preferences.getPreference("ppc.api.user-temperature"));
        });
    }

    @Test
    public void aScannedGatewayCodeRegistersTheGatewayAndOpensItsVideo() {
        DevicesFragment.scannedCode = "https://qr.example/?s=LCGW-10031-0042";
        PresenceActivity presence = deviceList();
        Intent video = nextScreen(presence);
        assertEquals(PPGateWayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("LCGW-10031-0042", video.getStringExtra("DeviceID"));
        assertEquals(R.raw.new_gateway, video.getIntExtra("VideoResourceID", 0));
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);
        assertEquals(10031, listed("LCGW-10031-0042").nDeviceType);
    }

    @Test
    public void aScannedOutletCodeRegistersAnOutletAndAsksItsGoal() {
        DevicesFragment.scannedCode = "https://qr.example/?s=1MC00AB-CDEF";
        PresenceActivity presence = deviceList();
        // the new device is set up next
        Intent next = nextScreen(presence);
        assertEquals(com.ixrovik.presencepro.views.devices.PPScenariosActivity.class.getName(),
                next.getComponent().getClassName());
        assertEquals("1MC00AB-CDEF", next.getStringExtra("DEVICEID"));
        assertEquals("2012", next.getStringExtra("DEVICETYPE"));
        assertEquals(2012, listed("1MC00AB-CDEF").nDeviceType);
    }

    @Test
    public void aScannedDeviceOfAnotherUserIsRefusedWithANotice() {
        device("LCGW-10031-0777", "10031", "Their gateway");
        signUp("other@example.com", "Secret#123");
        app.getSettings().setShowHelpOverlay(false);
        DevicesFragment.scannedCode = "https://qr.example/?s=LCGW-10031-0777";
        PresenceActivity presence = deviceList();
        String notice = presence.getString(R.string.err_msg_device_belong_other);
        waitUntil("the notice shown", () -> {
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), notice);
        });
        assertNull(shadowOf(presence).getNextStartedActivity());
    }

    @Test
    public void aScannedCodeWithoutADashRegistersNothing() {
        DevicesFragment.scannedCode = "https://qr.example/?s=NODASH";
        deviceList();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(DevicesFragment.scannedCode);
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);
        assertNull(listed("NODASH"));
    }
}
