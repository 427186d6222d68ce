package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.fragments.DevicesFragment;
import com.ixrovik.presencepro.views.store.PPPurchaseActivity;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Device screens (scanner, store, scenarios, name edit and purchase). */
public class DeviceScreensTest extends AppTestBase {

    private DeviceManager devices;

    @Before
    public void signedInWithAPlug() {
        devices = DeviceManager.getInstance();
        signUp("screens@devices.example", "Secret#123");
        devices.registerDevice("test", "gw-1", "10031");
        assertEquals(1, await(devices, "test").arg1);
        devices.registerDevice("test", "plug-1", "10035");
        assertEquals(1, await(devices, "test").arg1);
        // set up, so the list shows its own name rather than the new device's default one
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        devices.updateDevice("test", "plug-1", setUp);
        assertEquals(1, await(devices, "test").arg1);
    }

    private PPDeviceInfoModel device(String id) {
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);
        return devices.getDevice(id);
    }

    /** A device added by its code: new until its add flow has ended. */
    private void added(String id, String type) {
        devices.registerDevice("test", id, type);
        assertEquals(1, await(devices, "test").arg1);
        assertTrue(device(id).bNewDevice);
    }

    @Test
    public void theNameEditRenamesTheDeviceAndGoesOnToItsScenarios() {
        added("plug-2", "10035");
        PPDeviceNameEditActivity edit = launch(PPDeviceNameEditActivity.class, new Intent()
                .putExtra("DEVICEID", "plug-2").putExtra("TITLE", "Smart plug")
                .putExtra("DEVICETYPE", "10035").putExtra("isOOBE", true));
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("Desk lamp");
        edit.findViewById(R.id.btn_save).performClick();
        Intent next = nextScreen(edit);
        assertEquals(PPScenariosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("plug-2", next.getStringExtra("DEVICEID"));
        assertEquals("Desk lamp", next.getStringExtra("TITLE"));
        assertTrue(edit.isFinishing());
        assertEquals("Desk lamp", device("plug-2").sDescription);
        assertFalse(device("plug-2").bNewDevice);
    }

    @Test
    public void anEmptyNameIsRefused() {
        PPDeviceNameEditActivity edit = launch(PPDeviceNameEditActivity.class, new Intent()
                .putExtra("DEVICEID", "plug-1").putExtra("TITLE", "Smart plug").putExtra("DEVICETYPE", "10035"));
        EditText name = edit.findViewById(R.id.et_device_name);
        name.setText("  ");
        edit.findViewById(R.id.btn_save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(name.getError() != null);
        assertFalse(edit.isFinishing());
        assertNull(device("plug-1").sDescription);
    }

    @Test
    public void aRenameTheCloudRefusesKeepsTheScreenAndTellsSo() {
        PPDeviceNameEditActivity edit = launch(PPDeviceNameEditActivity.class, new Intent()
                .putExtra("DEVICEID", "gone-1").putExtra("TITLE", "Old").putExtra("DEVICETYPE", "10035")
                .putExtra("isOOBE", true));
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("New");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil("the refusal told", () -> edit.getString(R.string.communication_error)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void scenariosSaveTheChosenGoal() {
        PPScenariosActivity scenarios = launch(PPScenariosActivity.class, new Intent()
                .putExtra("DEVICEID", "plug-1").putExtra("TITLE", "Smart plug")
                .putExtra("DEVICETYPE", "10035").putExtra("isOOBE", false));
        waitUntil("the goals listed", () -> shows(scenarios.getWindow().getDecorView(), "Heater"));
        ListView list = scenarios.findViewById(R.id.lv_scenario);
        int heater = list.getHeaderViewsCount() + 2;
        list.getAdapter().getView(heater, null, list).performClick();
        scenarios.findViewById(R.id.btnnext).performClick();
        waitUntil("the goal saved", () -> device("plug-1").nGoalId == 100353);
    }

    private String parameter(String deviceId, String name) {
        devices.requestCurrentMeasurements("test", deviceId);
        assertEquals(1, await(devices, "test").arg1);
        return devices.getParameterValue(name);
    }

    @Test
    public void theLocalViewSwitchesThePlugAndOpensItsOptions() {
        PPDeviceLocalViewActivity local = launch(PPDeviceLocalViewActivity.class, new Intent()
                .putExtra("deviceTitle", "Desk lamp").putExtra("deviceId", "plug-1").putExtra("deviceType", "10035")
                .putExtra("deviceTypeCategory", 23000).putExtra("lastMeasureDateMs", System.currentTimeMillis()));
        waitUntil("the plug's state read", () -> devices.hasParameter("outletStatus"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        local.findViewById(R.id.tv_mode_info).performClick();
        waitUntil("the plug switched on", () -> "1".equals(parameter("plug-1", "outletStatus")));

        local.findViewById(R.id.btn_option).performClick();
        Intent options = nextScreen(local);
        assertEquals(PPDeviceOptionActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("plug-1", options.getStringExtra("DEVICEID"));
    }

    @Test
    public void theThermostatDialSendsTheSetpointInCelsiusForAUserWithoutAUnit() {
        devices.registerDevice("test", "th-1", "10037");
        assertEquals(1, await(devices, "test").arg1);
        thermostatHeating("th-1");
        // a thermostat category as the device list passes it; no temperature unit stored: Fahrenheit
        PPDeviceLocalViewActivity local = launch(PPDeviceLocalViewActivity.class, new Intent()
                .putExtra("deviceTitle", "Hall").putExtra("deviceId", "th-1").putExtra("deviceType", "10037")
                .putExtra("deviceTypeCategory", 7000).putExtra("lastMeasureDateMs", System.currentTimeMillis()));
        TextView current = local.findViewById(R.id.tv_current_value);
        waitUntil("the dial shows 68 °F", () -> "68".equals(current.getText().toString()));
        local.findViewById(R.id.tv_plus).performClick();
        local.findViewById(R.id.tv_plus).performClick();
        waitUntil("21 °C sent", () -> "21".equals(parameter("th-1", "heatingSetpoint")));
    }

    private static Intent localView(String id, String type, int category) {
        return new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(),
                PPDeviceLocalViewActivity.class.getName()).putExtra("deviceTitle", "Device").putExtra("deviceId", id)
                .putExtra("deviceType", type).putExtra("deviceTypeCategory", category)
                .putExtra("lastMeasureDateMs", System.currentTimeMillis());
    }

    /** The device reports the parameter, as if changed elsewhere. */
    private void reported(String deviceId, String name, String value) {
        JSONObject parameter = new JSONObject();
        parameter.put("name", name);
        parameter.put("value", value);
        devices.setParameters("test", deviceId, java.util.Collections.singletonList(parameter));
        assertEquals(1, await(devices, "test").arg1);
    }

    @Test
    public void aLocalViewReturnedToSwitchesItsOwnDevice() {
        devices.registerDevice("test", "plug-2", "10035");
        assertEquals(1, await(devices, "test").arg1);
        ActivityController<PPDeviceLocalViewActivity> first =
                Robolectric.buildActivity(PPDeviceLocalViewActivity.class, localView("plug-1", "10035", 23000)).setup();
        waitUntil("the plug's state read", () -> devices.hasParameter("outletStatus"));
        first.pause();
        Robolectric.buildActivity(PPDeviceLocalViewActivity.class, localView("plug-2", "10035", 23000)).setup().pause();
        first.resume();
        first.get().findViewById(R.id.tv_mode_info).performClick();
        waitUntil("the first plug switched on", () -> "1".equals(parameter("plug-1", "outletStatus")));
        assertEquals("0", parameter("plug-2", "outletStatus"));
    }

    @Test
    public void theThermostatDialSendsTheRoundedSetpointAndThenShowsTheDevicesOwnAgain() {
        devices.registerDevice("test", "th-1", "10037");
        assertEquals(1, await(devices, "test").arg1);
        thermostatHeating("th-1");
        ActivityController<PPDeviceLocalViewActivity> local =
                Robolectric.buildActivity(PPDeviceLocalViewActivity.class, localView("th-1", "10037", 7000)).setup();
        TextView current = local.get().findViewById(R.id.tv_current_value);
        waitUntil("the dial shows 68 °F", () -> "68".equals(current.getText().toString()));
        for (int i = 0; i < 7; i++) {
            local.get().findViewById(R.id.tv_plus).performClick();
        }
        waitUntil("75 °F sent as 24 °C", () -> "24".equals(parameter("th-1", "heatingSetpoint")));
        reported("th-1", "heatingSetpoint", "22");
        local.pause().resume();
        waitUntil("the dial shows the device's 72 °F", () -> "72".equals(current.getText().toString()));
    }

    @Test
    public void anAutoModeThermostatWithOneSetpointSendsTheDraggedOne() {
        devices.registerDevice("test", "th-1", "10037");
        assertEquals(1, await(devices, "test").arg1);
        thermostatHeating("th-1");
        reported("th-1", "systemMode", "1");
        PPDeviceLocalViewActivity local = launch(PPDeviceLocalViewActivity.class, localView("th-1", "10037", 7000));
        TextView current = local.findViewById(R.id.tv_current_value);
        waitUntil("the dial shows 68 °F", () -> "68".equals(current.getText().toString()));
        // dragged from 68 to 70 °F on the 45 to 86 °F dial
        com.ixrovik.presencepro.widget.circularseekbar.CircularSeekBar dial = local.findViewById(R.id.circularSeekBar);
        double angle = Math.toRadians(135 + 270.0 * 25 / dial.getMax());
        float radius = Math.min(dial.getWidth(), dial.getHeight()) / 4f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            dial.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action,
                    dial.getWidth() / 2f + (float) Math.cos(angle) * radius, dial.getHeight() / 2f + (float) Math.sin(angle) * radius, 0));
        }
        waitUntil("21 °C sent", () -> "21".equals(parameter("th-1", "heatingSetpoint")));
    }

    @Test
    public void theLocalViewOpensTheDevicesSchedulesAndHistory() {
        PPDeviceLocalViewActivity local = launch(PPDeviceLocalViewActivity.class, new Intent()
                .putExtra("deviceTitle", "Desk lamp").putExtra("deviceId", "plug-1").putExtra("deviceType", "10035")
                .putExtra("deviceTypeCategory", 23000).putExtra("lastMeasureDateMs", System.currentTimeMillis()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the rules are not loaded yet: they are fetched first
        local.findViewById(R.id.rl_schedules).performClick();
        Intent rules = nextScreen(local);
        assertEquals(com.ixrovik.presencepro.views.rules.PPRuleListActivity.class.getName(),
                rules.getComponent().getClassName());
        android.os.Bundle bundle = rules.getBundleExtra("RULE_BUNDLE");
        assertEquals("plug-1", bundle.getString("RULE_SELECTED_ITEM_ID"));
        assertEquals("23000", bundle.getString("DEVICE_CATEGORY"));
        assertTrue(bundle.getBoolean("SCHEDULE"));

        local.findViewById(R.id.rl_history).performClick();
        Intent history = nextScreen(local);
        assertEquals(PPDeviceLocalViewHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("plug-1", history.getStringExtra("DEVICEID"));
        assertEquals("10035", history.getStringExtra("DEVICETYPE"));
    }

    @Test
    public void theHistoryListsTheDevicesMeasurements() {
        PPDeviceLocalViewHistoryActivity history = launch(PPDeviceLocalViewHistoryActivity.class, new Intent()
                .putExtra("DEVICEID", "plug-1").putExtra("DEVICETYPE", "10035").putExtra("DEVICETYPECATEGORY", 23000));
        waitUntil("the measurements listed", () -> shows(history.getWindow().getDecorView(), "outletStatus: 0"));
        assertTrue(shows(history.getWindow().getDecorView(), "power: 0"));
    }

    private PPDeviceOptionActivity options() {
        PPDeviceOptionActivity options = launch(PPDeviceOptionActivity.class, new Intent()
                .putExtra("DEVICEID", "plug-1").putExtra("TITLE", "Smart plug").putExtra("DEVICETYPE", "10035"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return options;
    }

    @Test
    public void theOptionsRenameTheDevice() {
        PPDeviceOptionActivity options = options();
        EditText name = options.findViewById(R.id.et_device_name);
        name.setText("Desk lamp");
        name.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitUntil("the device renamed", () -> "Desk lamp".equals(device("plug-1").sDescription));
    }

    @Test
    public void theOptionsStoreTheElectricityRate() {
        PPDeviceOptionActivity options = options();
        EditText rate = options.findViewById(R.id.et_electric_rate);
        rate.setText("0.15");
        rate.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        waitUntil("the rate stored", () -> {
            devices.requestBillingInformation("test");
            assertEquals(1, await(devices, "test").arg1);
            return "0.15".equals(devices.getBillingInfo().getBillingRateValue());
        });
    }

    @Test
    public void theOptionsStoreTheChosenCurrency() {
        PPDeviceOptionActivity options = options();
        waitUntil("the countries loaded", () -> com.ixrovik.presencepro.PPApp.appSettings.getCurrencyCode("1code") != null);
        options.findViewById(R.id.layout_currency_unit).performClick();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        String code = com.ixrovik.presencepro.PPApp.appSettings.getCurrencyCode("1code");
        String country = com.ixrovik.presencepro.PPApp.appSettings.getCountryName("1name");
        com.ixrovik.virtuoso.session.ParameterManager preferences = com.ixrovik.virtuoso.session.ParameterManager.getInstance();
        waitUntil("the currency and its country stored", () -> {
            preferences.requestParameters("test");
            assertEquals(1, await(preferences, "test").arg1);
            return code.equals(preferences.getPreference("ppc.api.user-currencyCode"))
                    && country.equals(preferences.getPreference("ppc.api.user-currencyCountry"));
        });
    }

    @Test
    public void theOptionsDeleteTheDevice() {
        PPDeviceOptionActivity options = options();
        options.findViewById(R.id.btn_delete_device).performClick();
        android.app.AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the screen closed", options::isFinishing);
        assertEquals(2, shadowOf(options).getResultCode());
        assertNull(device("plug-1"));
    }

    @Test
    public void theOptionsOpenTheRulesFilteredToTheDevice() {
        PPDeviceOptionActivity options = options();
        options.findViewById(R.id.layout_rules_option).performClick();
        Intent rules = nextScreen(options);
        assertEquals(com.ixrovik.presencepro.views.rules.PPRuleListActivity.class.getName(),
                rules.getComponent().getClassName());
        assertEquals("plug-1", rules.getBundleExtra("RULE_BUNDLE").getString("RULE_SELECTED_ITEM_ID"));
        assertTrue(rules.getBundleExtra("RULE_BUNDLE").getBoolean("IS_FROM_DEVICE_PAGE"));
    }

    @Test
    public void aUiScreenLoadsWithATemporaryKey() {
        String server = com.ixrovik.presencepro.PPApp.appSettings.getServerUrl();
        PPDeviceWebViewActivity web = launch(PPDeviceWebViewActivity.class, new Intent()
                .putExtra("deviceType", "99999").putExtra("deviceTitle", "Energy").putExtra("baseUrl", server)
                .putExtra("locationId", "1").putExtra("product", "energy").putExtra("orgId", "7"));
        android.webkit.WebView page = web.findViewById(R.id.device_webView);
        String prefix = server + "/enterprise/energy/index.html?tempKey=";
        waitUntil("the page loaded", () -> shadowOf(page).getLastLoadedUrl() != null
                && shadowOf(page).getLastLoadedUrl().startsWith(prefix));
        String key = shadowOf(page).getLastLoadedUrl().substring(prefix.length()).split("&")[0];
        assertFalse(key.isEmpty() || key.equals("null"));
        assertEquals(key, com.ixrovik.presencepro.PPApp.appSettings.getTempKey());
    }

    @Test
    public void theSharingStepSharesTheNewDeviceWithTheCheckedFriend() {
        com.ixrovik.virtuoso.session.FriendsManager friends = com.ixrovik.virtuoso.session.FriendsManager.getInstance();
        friends.sendEmailInvites("test", java.util.Arrays.asList("pal@friends.example"));
        assertEquals(1, await(friends, "test").arg1);
        added("plug-2", "10035");
        PPOOBEDeviceSharingActivity sharing = launch(PPOOBEDeviceSharingActivity.class, new Intent()
                .putExtra("deviceName", "Smart plug").putExtra("deviceType", "10035").putExtra("deviceID", "plug-2")
                .putExtra("isOOBE", true).putExtra("isSharing", true));
        ListView list = sharing.findViewById(R.id.lv_friends);
        waitUntil("the friend listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.setItemChecked(0, true);
        sharing.findViewById(R.id.btn_done).performClick();
        waitUntil("shared", sharing::isFinishing);
        friends.requestFriends("test", "true");
        assertEquals(1, await(friends, "test").arg1);
        assertEquals(1, friends.getFriends().get(0).getOwnDevicesCount());
        assertFalse(device("plug-2").bNewDevice);
    }

    @Test
    public void theGreenButtonListOffersOnlyGreenButtonAppsAndOpensTheirSignIn() {
        PPGreenButtonListActivity green = launch(PPGreenButtonListActivity.class);
        ListView list = green.findViewById(R.id.lv_greenbutton_utility);
        waitUntil("the apps listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent auth = nextScreen(green);
        assertEquals(PPThirdpartyApplicationsWebViewActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("101", auth.getStringExtra("id"));
        assertEquals("Utility energy data", auth.getStringExtra("title"));
    }

    @Test
    public void aTypeWithoutGoalsSkipsToItsInstallationAndTheFlowClosesAfterIt() {
        added("leak-1", "10017");
        Intent intent = new Intent().putExtra("DEVICEID", "leak-1").putExtra("TITLE", "Water sensor")
                .putExtra("DEVICETYPE", "10017").putExtra("isOOBE", true);
        intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), PPScenariosActivity.class.getName());
        org.robolectric.android.controller.ActivityController<PPScenariosActivity> scenarios =
                org.robolectric.Robolectric.buildActivity(PPScenariosActivity.class, intent).setup();
        waitUntil("skipped ahead", () -> shadowOf(scenarios.get()).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(scenarios.get()).getNextStartedActivityForResult();
        assertEquals(PPInstallationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(3115, next.requestCode);

        PPInstallationActivity installation = launch(PPInstallationActivity.class, next.intent);
        installation.findViewById(R.id.btnnext).performClick();
        assertEquals(3115, shadowOf(installation).getResultCode());
        shadowOf(scenarios.get()).receiveResult(next.intent, 3115, null);
        assertTrue(scenarios.get().isFinishing());
        assertFalse(device("leak-1").bNewDevice);
    }

    @Test
    public void theThirdPartySignInOpensItsAuthorizationPageAndClosesOnSuccess() {
        PPThirdpartyApplicationsWebViewActivity auth = launch(PPThirdpartyApplicationsWebViewActivity.class,
                new Intent().putExtra("title", "Utility energy data").putExtra("id", "101"));
        android.webkit.WebView page = findWebView(auth.getWindow().getDecorView());
        assertEquals(com.ixrovik.presencepro.PPApp.getServerUrl() + "/auth/authorize/101?PRESENCE_API_KEY="
                + com.ixrovik.presencepro.PPApp.appSettings.getApiKey(), shadowOf(page).getLastLoadedUrl());
        assertFalse(auth.isFinishing());
        shadowOf(page).getWebViewClient().onPageFinished(page,
                "https://cloud.example/auth/done?resultCode=0&message=Authorized+successfully");
        assertTrue(auth.isFinishing());
    }

    @Test
    public void theDeviceGuideLoadsItsPageAndASupportLinkOffersAnEmailOnce() {
        PPDevicesGuideWebViewActivity guide = launch(PPDevicesGuideWebViewActivity.class,
                new Intent().putExtra("URL", "https://guide.example/computer").putExtra("DeviceName", "Computer"));
        android.webkit.WebView page = guide.findViewById(R.id.wb_webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://guide.example/computer"));
        String mailto = "mailto:" + com.ixrovik.virtuoso.AppUtils.supportEmail;
        shadowOf(page).getWebViewClient().onPageStarted(page, mailto, null);
        Intent chooser = nextScreen(guide);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(com.ixrovik.virtuoso.AppUtils.supportEmail, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(page).getWebViewClient().onPageStarted(page, mailto, null);
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theScannerHandsADeviceCodeToTheListAndKeepsScanningABadOne() {
        PPCameraScanActivity scanner = launch(PPCameraScanActivity.class);
        scanner.onCodeScanned("NODASH");
        assertFalse(scanner.isFinishing());
        assertNull(DevicesFragment.scannedCode);
        scanner.onCodeScanned("https://qr.example/?s=ABC-10035-7");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("https://qr.example/?s=ABC-10035-7", DevicesFragment.scannedCode);
        // the home screen brings the device list forward, which registers the code
        assertTrue(com.ixrovik.presencepro.fragments.PresenceFragment.pendingCameraRefresh);
        DevicesFragment.scannedCode = null;
        com.ixrovik.presencepro.fragments.PresenceFragment.pendingCameraRefresh = false;
    }

    @Test
    public void thePurchaseAnswersUnpaid() {
        PPPurchaseActivity purchase = launch(PPPurchaseActivity.class, new Intent()
                .putExtra("deviceName", "Presence gateway").putExtra("StoreURL", "https://shop.example/gw"));
        purchase.findViewById(R.id.btn_buy).performClick();
        assertEquals(purchase.getString(R.string.purchase_not_available),
                ((TextView) purchase.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());
    }
}
