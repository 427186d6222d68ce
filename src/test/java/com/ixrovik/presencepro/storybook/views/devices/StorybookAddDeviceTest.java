package com.ixrovik.presencepro.storybook.views.devices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.views.devices.PPDeviceLocalViewActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;
import com.ixrovik.virtuoso.models.storybook.Story;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.session.StoryManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The storybook add-device flow (jobs A1-A11, A15-A17 of the storybook area): catalogue, models,
 * gateway choice, code scan, Wi-Fi, pairing pager and its polling, connect failed, connected, name,
 * room, goal and installation.
 */
@Config(qualifiers = "w480dp-h1280dp") // the whole catalogue on screen
public class StorybookAddDeviceTest extends AppTestBase {

    private DeviceManager devices;

    @Before
    public void signIn() {
        StorybookState.category = "presence";
        StorybookState.selectedLocationId = null;
        StorybookState.locations = null;
        StorybookState.changed = false;
        DeviceManager.clearInstance(); // the device list of an earlier test's user
        signUp("story@example.com", "Secret123!");
        devices = DeviceManager.getInstance();
    }

    // ---- A1 catalogue -------------------------------------------------------------------------

    @Test
    public void catalogueListsTheCategoryAndSearchNarrowsIt() {
        final PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        final View root = catalogue.getWindow().getDecorView();
        waitUntil("the presence catalogue", () -> shows(root, "Entry sensor") && shows(root, "Motion sensor"));
        assertFalse(shows(root, "Smart plug")); // listed under "default" only

        ((EditText) catalogue.findViewById(R.id.et_search)).setText("moti");
        waitUntil("the search result", () -> shows(root, "Motion sensor") && !shows(root, "Entry sensor"));
    }

    @Test
    public void rightButtonSwitchesToTheNextCategory() {
        final PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        final View root = catalogue.getWindow().getDecorView();
        waitUntil("the presence catalogue", () -> shows(root, "Presence gateway"));

        catalogue.findViewById(R.id.btn_right).performClick();
        waitUntil("the myplace catalogue", () -> shows(root, "Entry sensor") && !shows(root, "Presence gateway"));
        assertEquals("myplace", StorybookState.category);
    }

    // ---- A1 gateway choice -------------------------------------------------------------------

    @Test
    public void theOnlyGatewayIsTakenAndTheConnectStoryOpens() {
        addGateway("gw-1", "Hall gateway");
        PPAddDeviceActivity catalogue = openCatalogue();

        tapRow(catalogue, "Entry sensor");
        Intent next = nextScreen(catalogue);
        assertEquals(PPDeviceOOBEActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("gw-1", StorybookState.selectedLocationId);
        PPDeviceOOBEActivity story = launch(PPDeviceOOBEActivity.class, next);
        assertTrue(shows(story.getWindow().getDecorView(), "Connect your Entry sensor"));
    }

    @Test
    public void severalGatewaysAreOfferedAndTheChosenOneIsUsed() {
        addGateway("gw-0", null); // unnamed: not offered
        addGateway("gw-1", "Hall gateway");
        addGateway("gw-2", "Garage gateway");
        PPAddDeviceActivity catalogue = openCatalogue();

        tapRow(catalogue, "Entry sensor");
        waitUntil("the gateway chooser", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, list.getCount());
        int garage = "Garage gateway".equals(list.getItemAtPosition(0)) ? 0 : 1;
        shadowOf(list).performItemClick(garage);

        assertEquals(PPDeviceOOBEActivity.class.getName(), nextScreen(catalogue).getComponent().getClassName());
        assertEquals("gw-2", StorybookState.selectedLocationId);
    }

    @Test
    public void aSensorWithoutGatewayAsksToBuyOne() {
        PPAddDeviceActivity catalogue = openCatalogue();

        tapRow(catalogue, "Entry sensor");
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You need to purchase gateway first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(catalogue).getNextStartedActivity());
    }

    // ---- A2 models of a category ------------------------------------------------------------

    @Test
    public void modelListPairsTheTappedModel() {
        addGateway("gw-1", "Hall gateway");
        PPAddDeviceActivity catalogue = openCatalogue();
        PPAddDeviceSubActivity.launch(catalogue, kind("Presence gateway"));
        Intent opened = nextScreen(catalogue);
        final PPAddDeviceSubActivity models = launch(PPAddDeviceSubActivity.class, opened);
        waitUntil("the model", () -> shows(models.getWindow().getDecorView(), "Presence gateway"));

        tapRow(models, "Presence gateway");
        // a gateway needs no gateway: its code is scanned
        assertEquals(PPCameraScanActivity.class.getName(), nextScreen(models).getComponent().getClassName());
        assertEquals(10031, StoryManager.getInstance().getStory(1).getDeviceType());
    }

    // ---- A3 pairing pager and polling ---------------------------------------------------------

    @Test
    public void pairingAsksTheGatewayToJoinAndPollsUntilTheNewDeviceAppears() {
        addGateway("gw-1", "Hall gateway");
        Story connect = loadStories("entry-1").getStory(1);
        connect.setDeviceType(10014);
        StorybookState.selectedLocationId = "gw-1";
        PPDeviceOOBEActivity pager = launch(PPDeviceOOBEActivity.class, intentOf(caller -> PPDeviceOOBEActivity.launch(caller, connect)));

        waitUntil("permitJoining on the gateway", () -> "true".equals(parameter("gw-1", "permitJoining")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // a poll goes out
        waitUntil("the poll's reply", () -> !devices.getDevices().isEmpty());
        assertNull(shadowOf(pager).getNextStartedActivity());

        register("sensor-1", "10014"); // the sensor joins through the gateway
        Intent next = nextScreen(pager);
        assertEquals(PPDeviceConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sensor-1", next.getStringExtra("EVO_DEVICE_ID"));
        assertEquals(10014, next.getIntExtra("EVO_DEVICE_TYPE", -1));
        assertTrue(pager.isFinishing());
    }

    @Test
    public void aPageThatDoesNotBlinkOpensTheConnectFailedStory() {
        addGateway("gw-1", "Hall gateway");
        Story connect = loadStories("entry-1").getStory(1);
        PPDeviceOOBEActivity pager = launch(PPDeviceOOBEActivity.class, intentOf(caller -> PPDeviceOOBEActivity.launch(caller, connect)));

        pageButton(pager, "Next").performClick(); // page 1
        pageButton(pager, "It does not blink").performClick(); // page 2
        Intent next = nextScreen(pager);
        assertEquals(PPDeviceConnectFailedActivity.class.getName(), next.getComponent().getClassName());
        PPDeviceConnectFailedActivity failed = launch(PPDeviceConnectFailedActivity.class, next);
        assertTrue(shows(failed.getWindow().getDecorView(), "Entry sensor not found"));
    }

    // ---- A4 code scan -------------------------------------------------------------------------------

    @Test
    public void aScannedGatewayCodeRegistersTheGatewayAndOpensTheConnectedStory() throws Exception {
        loadStories("gateway-1");
        PPCameraScanActivity scan = launch(PPCameraScanActivity.class, backCamera());

        showCode(scan, "s=LCGW01-10031-2dd");
        Intent next = nextScreen(scan);
        assertEquals(PPDeviceConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LCGW01-10031-2dd", next.getStringExtra("EVO_DEVICE_ID"));
        assertEquals(32, next.getIntExtra("EVO_DEVICE_TYPE", -1));
        device("LCGW01-10031-2dd"); // the list as the cloud has it now: the gateway is in it
        assertEquals("LCGW01-10031-2dd", devices.getGatewayInformation(Collections.singletonList(10031)).get(0).getDeviceId());
    }

    @Test
    public void aLaterScanRegistersTheNextDevice() throws Exception {
        PPCameraScanActivity scan = launch(PPCameraScanActivity.class, backCamera());
        showCode(scan, "s=1MC05-77");
        waitUntil("the first outlet registered", scan::isFinishing);
        PPCameraScanActivity again = launch(PPCameraScanActivity.class, backCamera());
        showCode(again, "s=1MC06-77");
        waitUntil("the second outlet registered", again::isFinishing);
        assertEquals(2012, device("1MC06-77").nDeviceType);
    }

    @Test
    public void aCodeThatIsNoDeviceIdIsRefused() throws Exception {
        PPCameraScanActivity scan = launch(PPCameraScanActivity.class, backCamera());

        showCode(scan, "https://example.com/welcome");
        assertEquals(scan.getString(R.string.bad_qr_scan), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    // ---- A5 Wi-Fi for a device that joins by itself ------------------------------------------------

    @Test
    public void wifiChooserReturnsTheNetworkPasswordAndActivationKey() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        final PPDeviceChooseWifiActivity screen = launch(PPDeviceChooseWifiActivity.class, new Intent()
                .putExtra("EVO_DEVICE_PAIR_TYPE", 32).putExtra("EVO_DEVICE_TYPE", "10014"));
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("Home"), network("Home"), network("Office"))));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final ListView list = screen.findViewById(R.id.lv_wifis);
        waitUntil("the networks", () -> list.getCount() == 2 && shows(list, "Office"));

        shadowOf(list).performItemClick(0);
        ((EditText) screen.findViewById(R.id.sr_name).findViewById(R.id.et_input)).setText("pass 1234");
        screen.findViewById(R.id.tv_next).performClick();
        waitUntil("the result", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        devices.requestDeviceActivationInfo("test", "10014");
        assertTrue(await(devices, "test").ok());
        assertEquals("ssid=Home&pw=pass 1234&key=" + devices.getDeviceActivationInfo().getActivationKey(),
                shadowOf(screen).getResultIntent().getStringExtra("QRCode"));
    }

    @Test
    public void wifiWithoutPasswordIsRefused() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        final PPDeviceChooseWifiActivity screen = launch(PPDeviceChooseWifiActivity.class, new Intent()
                .putExtra("EVO_DEVICE_PAIR_TYPE", 32).putExtra("EVO_DEVICE_TYPE", "10014"));
        shadowOf(wifi).setScanResults(new ArrayList<>(Arrays.asList(network("Home"))));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final ListView list = screen.findViewById(R.id.lv_wifis);
        waitUntil("the network", () -> list.getCount() == 1);

        shadowOf(list).performItemClick(0);
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals("Please enter your wifi password", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
    }

    // ---- A6 connect failed ---------------------------------------------------------------------------

    @Test
    public void connectFailedStoryRetriesJoiningUntilTheDeviceConnects() {
        addGateway("gw-1", "Hall gateway");
        StorybookState.selectedLocationId = "gw-1";
        loadStories("entry-1");
        Story failed = StoryManager.getInstance().getStory(3);
        failed.setPairingType(8);
        PPDeviceConnectFailedActivity screen = launch(PPDeviceConnectFailedActivity.class,
                intentOf(caller -> PPDeviceConnectFailedActivity.start(caller, failed)));

        waitUntil("permitJoining on the gateway", () -> "true".equals(parameter("gw-1", "permitJoining")));
        register("sensor-1", "10014");
        Intent next = nextScreen(screen);
        assertEquals(PPDeviceConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sensor-1", next.getStringExtra("EVO_DEVICE_ID"));
    }

    @Test
    public void aWifiDeviceGetsItsNetworkAsACodeOnTheNextPageAndIsAwaited() {
        Story connect = loadStories("entry-1").getStory(1);
        connect.setPairingType(32); // a device that joins the home Wi-Fi by itself
        connect.getPages().get(0).setActionType(6);
        final PPDeviceOOBEActivity pager = launch(PPDeviceOOBEActivity.class, intentOf(caller -> PPDeviceOOBEActivity.launch(caller, connect)));

        pageButton(pager, "Next").performClick();
        Intent wifi = nextScreen(pager);
        assertEquals(PPDeviceChooseWifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("10014", wifi.getStringExtra("EVO_DEVICE_TYPE"));
        shadowOf(pager).receiveResult(wifi, Activity.RESULT_OK, new Intent().putExtra("QRCode", "ssid=Home&pw=pass&key=K1"));
        waitUntil("the code on page 2", () -> {
            View page = ((View) pageButton(pager, "It does not blink").getParent());
            return page.findViewById(R.id.iv_qrcode).getVisibility() == View.VISIBLE;
        });

        register("sensor-1", "10014"); // the device read the code and came online
        Intent next = nextScreen(pager);
        assertEquals(PPDeviceConnectedActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sensor-1", next.getStringExtra("EVO_DEVICE_ID"));
    }

    @Test
    public void connectFailedContactWritesToSupportWithTheUsersEmail() {
        SessionManager session = SessionManager.getInstance();
        session.requestUserInfo("test", null, null); // as the signed-in app has it
        assertTrue(await(session, "test").ok());
        Story failed = loadStories("entry-1").getStory(3);
        failed.setDeviceName("Entry sensor");
        PPDeviceConnectFailedActivity screen = launch(PPDeviceConnectFailedActivity.class,
                intentOf(caller -> PPDeviceConnectFailedActivity.start(caller, failed)));

        screen.findViewById(R.id.tv_done).performClick();
        waitUntil("the contact choice", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0); // Email
        Intent chooser = nextScreen(screen);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support@vendor.example", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT), email.getStringExtra(Intent.EXTRA_TEXT).contains("story@example.com"));
    }

    // ---- A7 connected ----------------------------------------------------------------------------

    @Test
    public void connectedDoneOpensTheNameEditor() {
        Story connected = loadStories("entry-1").getStory(2);
        PPDeviceConnectedActivity screen = launch(PPDeviceConnectedActivity.class,
                intentOf(caller -> PPDeviceConnectedActivity.start(caller, connected, "sensor-1", 10014)));
        assertTrue(shows(screen.getWindow().getDecorView(), "Entry sensor connected"));

        screen.findViewById(R.id.tv_done).performClick();
        Intent next = nextScreen(screen);
        assertEquals(PPDeviceNameEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sensor-1", next.getStringExtra("EVO_DEVICE_ID"));
        assertEquals(10014, next.getIntExtra("EVO_DEVICE_TYPE", -1));
        assertTrue(next.getBooleanExtra("EVO_DEVICE_IS_OOBE", false));
    }

    // ---- A8 name --------------------------------------------------------------------------------

    @Test
    public void nameEditSendsTheNameAndOpensTheRoomChooser() {
        register("sensor-1", "10014");
        PPDeviceNameEditActivity screen = launch(PPDeviceNameEditActivity.class, deviceIntent(10014));
        assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(R.string.place_device_sensor_name)));

        ((EditText) screen.findViewById(R.id.sr_name).findViewById(R.id.et_input)).setText("Front door");
        screen.findViewById(R.id.tv_next).performClick();
        Intent next = nextScreen(screen);
        assertEquals(PPDeviceChooseRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Front door", next.getStringExtra("EVO_DEVICE_NAME"));
        // the list shows the device under its name, whether or not a goal step follows
        assertEquals("Front door", device("sensor-1").sDescription);
    }

    @Test
    public void anEmptyNameIsRefused() {
        register("sensor-1", "10014");
        PPDeviceNameEditActivity screen = launch(PPDeviceNameEditActivity.class, deviceIntent(10014));

        screen.findViewById(R.id.tv_next).performClick();
        waitUntil("the message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.input_device_name)));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(storedName("sensor-1"));
    }

    // ---- A9 room ----------------------------------------------------------------------------------

    @Test
    public void tickingARoomPutsTheDeviceInItAndNextOpensTheGoals() {
        register("sensor-1", "10014");
        StorybookState.selectedIndex = device("sensor-1").nLocationId;
        final PPDeviceChooseRoomActivity screen = launch(PPDeviceChooseRoomActivity.class, deviceIntent(10014).putExtra("EVO_DEVICE_NAME", "Front door"));
        final String kitchen = screen.getResources().getStringArray(R.array.room_items)[1];
        waitUntil("the rooms", () -> shows(screen.getWindow().getDecorView(), kitchen));

        roomRow(screen, kitchen).findViewById(R.id.cb_room).performClick();
        waitUntil("the device in the room", () -> {
            for (PPLocationSpaceModel space : device("sensor-1").getDeviceSpaces()) {
                if (kitchen.equals(space.getName())) {
                    return true;
                }
            }
            return false;
        });

        screen.findViewById(R.id.tv_next).performClick();
        Intent next = nextScreen(screen);
        assertEquals(PPScenariosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10014", next.getStringExtra("EVO_DEVICE_TYPE"));
        assertEquals("sensor-1", next.getStringExtra("EVO_DEVICE_ID"));
    }

    @Test
    public void tickingTheRoomAgainTakesTheDeviceOut() {
        register("sensor-1", "10014");
        StorybookState.selectedIndex = device("sensor-1").nLocationId;
        final PPDeviceChooseRoomActivity screen = launch(PPDeviceChooseRoomActivity.class, deviceIntent(10014));
        final String kitchen = screen.getResources().getStringArray(R.array.room_items)[1];
        waitUntil("the rooms", () -> shows(screen.getWindow().getDecorView(), kitchen));
        roomRow(screen, kitchen).findViewById(R.id.cb_room).performClick();
        waitUntil("the room ticked", () -> StorybookState.locations != null && !StorybookState.locations.isEmpty()
                && !device("sensor-1").getDeviceSpaces().isEmpty());

        roomRow(screen, kitchen).findViewById(R.id.cb_room).performClick();
        waitUntil("the device out of the room", () -> device("sensor-1").getDeviceSpaces().isEmpty());
    }

    // ---- A10 goal -----------------------------------------------------------------------------------

    @Test
    public void theChosenGoalIsSavedAndNextOpensTheInstallation() {
        register("sensor-1", "10014");
        loadStories("entry-1");
        final PPScenariosActivity screen = launch(PPScenariosActivity.class, deviceIntent(10014)
                .putExtra("EVO_DEVICE_TYPE", "10014").putExtra("EVO_DEVICE_NAME", "Front door"));
        waitUntil("the goals", () -> shows(screen.getWindow().getDecorView(), "Window"));

        rowWith((ViewGroup) screen.findViewById(R.id.lv_scenario), "Window").findViewById(R.id.rb_scenario).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(screen);
        assertEquals(PPDeviceInstallationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100142, device("sensor-1").nGoalId);
        assertFalse(device("sensor-1").bNewDevice);
    }

    @Test
    public void backSavesTheChosenGoalAndCloses() {
        register("sensor-1", "10014");
        final PPScenariosActivity screen = launch(PPScenariosActivity.class, new Intent().putExtra("EVO_DEVICE_ID", "sensor-1")
                .putExtra("EVO_DEVICE_TYPE", "10014").putExtra("EVO_DEVICE_NAME", "Front door"));
        waitUntil("the goals", () -> shows(screen.getWindow().getDecorView(), "Cabinet"));

        rowWith((ViewGroup) screen.findViewById(R.id.lv_scenario), "Cabinet").performClick();
        screen.onBackPressed();
        waitUntil("the screen closes", screen::isFinishing);
        assertEquals(100143, device("sensor-1").nGoalId);
    }

    // ---- A11 installation --------------------------------------------------------------------------

    @Test
    public void installationLastPageOpensTheDeviceScreen() {
        register("sensor-1", "10014");
        device("sensor-1"); // the device list the app holds by now
        Story install = loadStories("entry-1").getStory(4);
        install.setDeviceType(10014);
        final PPDeviceInstallationActivity screen = launch(PPDeviceInstallationActivity.class,
                intentOf(caller -> PPDeviceInstallationActivity.start(caller, install)));
        assertTrue(shows(screen.getWindow().getDecorView(), "Install your Entry sensor"));

        pageButton(screen, "Next").performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        waitUntil("the photo page", () -> ((ViewPager) screen.findViewById(R.id.vp_install)).getCurrentItem() == 1);
        pageButton(screen, "Done").performClick();
        Intent next = nextScreen(screen);
        String opened = next.getComponent().getClassName();
        assertTrue(opened, opened.equals(PPDeviceLocalViewActivity.class.getName()) || opened.equals(PPDeviceWebViewActivity.class.getName()));
        assertEquals("sensor-1", next.getStringExtra("deviceId"));
        assertEquals("10014", next.getStringExtra("deviceType"));
    }

    @Test
    public void thePhotoAreaAsksTheCameraAppForAPhotoInTheAppsPictures() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp);
        final PPDeviceInstallationActivity screen = launch(PPDeviceInstallationActivity.class,
                intentOf(caller -> PPDeviceInstallationActivity.start(caller, loadStories("entry-1").getStory(4))));
        pageButton(screen, "Next").performClick();
        waitUntil("the photo page", () -> ((ViewPager) screen.findViewById(R.id.vp_install)).getCurrentItem() == 1);

        ((View) pageButton(screen, "Done").getParent()).findViewById(R.id.rl_photo).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        assertEquals(4132, asked.requestCode);
        Uri photo = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.ixrovik.presencepro.storybook.fileprovider", photo.getAuthority());
        assertTrue(photo.getLastPathSegment(), photo.getLastPathSegment().matches("JPEG_\\d{8}_\\d{6}_.*\\.jpg"));
    }

    @Test
    public void aScreenWhoseStoryIsNoLongerHeldCloses() {
        // 1 is a key the story caches never hand out
        for (Class<? extends Activity> screen : Arrays.asList(PPDeviceConnectFailedActivity.class,
                PPDeviceOauthFailedActivity.class, PPDeviceOauthSuccessActivity.class, PPDeviceConnectedActivity.class,
                PPDeviceInstallationActivity.class, PPDeviceOOBEActivity.class)) {
            assertTrue(screen.getSimpleName(), launch(screen, new Intent().putExtra("StorybookStoryModel", 1L)).isFinishing());
        }
        assertTrue(launch(PPAddDeviceSubActivity.class, new Intent().putExtra("StorybookDeviceModel", 1L)).isFinishing());
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private PPAddDeviceActivity openCatalogue() {
        final PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        waitUntil("the catalogue", () -> shows(catalogue.getWindow().getDecorView(), "Entry sensor"));
        return catalogue;
    }

    private void register(String deviceId, String productId) {
        devices.registerDevice("test", deviceId, productId);
        assertTrue(await(devices, "test").ok());
    }

    private void addGateway(String deviceId, String name) {
        register(deviceId, "10031");
        JSONObject named = new JSONObject();
        if (name != null) {
            named.put("desc", name);
        }
        named.put("newDevice", false);
        devices.updateDevice("test", deviceId, named);
        assertTrue(await(devices, "test").ok());
    }

    /** The device as the cloud lists it now. */
    private PPDeviceInfoModel device(String deviceId) {
        devices.requestDeviceList("test");
        assertTrue(await(devices, "test").ok());
        return devices.getDevice(deviceId);
    }

    /** The name the cloud keeps for the device (the list shows a new device under its type's name). */
    private String storedName(String deviceId) {
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        devices.updateDevice("test", deviceId, setUp);
        assertTrue(await(devices, "test").ok());
        return device(deviceId).sDescription;
    }

    private String parameter(String deviceId, String name) {
        devices.requestCurrentMeasurements("test", deviceId);
        assertTrue(await(devices, "test").ok());
        return devices.getParameterValue(name);
    }

    private static ScanResult network(String ssid) {
        ScanResult network = new ScanResult();
        network.SSID = ssid;
        network.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return network;
    }

    /** The phone's back camera, for the scanner to open. */
    private static Intent backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        return new Intent();
    }

    /** Holds the code before the back camera: one preview frame (luminance) showing it. */
    private static void showCode(PPCameraScanActivity scan, String text) throws Exception {
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter()
                .encode(text, BarcodeFormat.QR_CODE, Math.min(size.width, size.height), Math.min(size.width, size.height));
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < code.getWidth() && y < code.getHeight() && code.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        scan.previewCallback.onPreviewFrame(frame, camera);
        camera.release();
    }

    private StoryManager loadStories(String modelId) {
        StoryManager stories = StoryManager.getInstance();
        stories.requestStories("test", null, modelId, 0, "presence", -1, null);
        assertTrue(await(stories, "test").ok());
        return stories;
    }

    private Intent deviceIntent(int deviceType) {
        return new Intent().putExtra("EVO_DEVICE_ID", "sensor-1").putExtra("EVO_DEVICE_TYPE", deviceType)
                .putExtra("EVO_DEVICE_IS_OOBE", true);
    }

    /** The Intent a static start method sends from a screen. */
    private Intent intentOf(Consumer<Activity> start) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        return nextScreen(caller);
    }

    private void tapRow(Activity screen, String text) {
        View row = rowWith((ViewGroup) screen.findViewById(R.id.rv_devices), text);
        row.performClick();
    }

    private View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private View roomRow(PPDeviceChooseRoomActivity screen, String name) {
        return rowWith((ViewGroup) screen.findViewById(R.id.lv_rooms), name);
    }

    /** The bottom button of a page of the pager, by its text. */
    private TextView pageButton(Activity screen, String text) {
        ViewGroup pager = screen.findViewById(R.id.vp_install);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView button = pager.getChildAt(i).findViewById(R.id.tv_bottom);
            if (text.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no page button " + text);
    }

    private PPGetDeviceCategory kind(String name) {
        for (PPGetDeviceCategory kind : StoryManager.getInstance().getCategories()) {
            if (kind.getName() != null && name.equals(kind.getName().getEn())) {
                return kind;
            }
        }
        throw new AssertionError("no kind " + name);
    }
}
