package com.ixrovik.presencepro.views.devices;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.store.PPPurchaseActivity;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The legacy add-device flow (catalogue routing, installation guide). */
public class AddDeviceTest extends AppTestBase {

    private DeviceManager devices;

    @Before
    public void signedIn() {
        devices = DeviceManager.getInstance();
        signUp("add@devices.example", "Secret#123");
        com.ixrovik.virtuoso.session.SessionManager.getInstance().requestUserInfo("signIn", null, null);
        await(com.ixrovik.virtuoso.session.SessionManager.getInstance(), "signIn");
    }

    private void gateway() {
        devices.registerDevice("test", "gw-1", "10031");
        assertEquals(1, await(devices, "test").arg1);
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        setUp.put("desc", "Hall gateway"); // the list leaves out a gateway without a name
        devices.updateDevice("test", "gw-1", setUp);
        assertEquals(1, await(devices, "test").arg1);
    }

    /** Taps the catalogue's row of the product. */
    private void tap(PPAddDeviceActivity catalogue, String product) {
        ListView list = catalogue.findViewById(R.id.lv_add_device);
        waitUntil("the catalogue listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.tv_device_name);
            if (name != null && name.getText().toString().toLowerCase().contains(product.toLowerCase())) {
                if (!row.performClick()) {
                    shadowOf(list).performItemClick(i);
                }
                return;
            }
        }
        throw new AssertionError("no row " + product);
    }

    @Test
    public void aPlugWithAGatewayOpensTheInstallationGuide() {
        gateway();
        PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        tap(catalogue, "Smart plug");
        Intent guide = nextScreen(catalogue);
        assertEquals(PPDeviceInstallationGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("10035", guide.getStringExtra("DeviceID"));
        assertEquals("gw-1", guide.getStringExtra("GatewayId"));
    }

    @Test
    public void aPlugWithoutAGatewayOffersAGatewayForSale() {
        PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        tap(catalogue, "Smart plug");
        Intent purchase = nextScreen(catalogue);
        assertEquals(PPPurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        assertEquals("Smart plug", purchase.getStringExtra("deviceName"));
    }

    @Test
    public void theGuideOpensTheGatewayAndGoesOnToScenariosWhenThePlugJoins() {
        gateway();
        Intent intent = new Intent().putExtra("DeviceID", "10035").putExtra("DeviceName", "Smart plug")
                .putExtra("StoreURL", "").putExtra("GatewayId", "gw-1");
        intent.setClassName(RuntimeEnvironment.getApplication(), PPDeviceInstallationGuideActivity.class.getName());
        ActivityController<PPDeviceInstallationGuideActivity> guide =
                Robolectric.buildActivity(PPDeviceInstallationGuideActivity.class, intent).setup();
        waitUntil("the gateway lets devices join", () -> "true".equals(gatewayParameter("permitJoining")));
        // the plug joins through the gateway
        devices.registerDevice("test", "plug-1", "10035");
        assertEquals(1, await(devices, "test").arg1);
        Intent next = nextScreen(guide.get());
        assertEquals(PPScenariosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("plug-1", next.getStringExtra("DEVICEID"));
        assertEquals("10035", next.getStringExtra("DEVICETYPE"));
        waitUntil("joining closed", () -> "false".equals(gatewayParameter("permitJoining")));
    }

    @Test
    public void theGatewayVideoOpensJoiningAndNamesASensorWithoutGoals() {
        gateway();
        // opened as for a gateway just added by its code: the video goes on once the gateway is listed
        Intent intent = new Intent().putExtra("VideoResourceID", R.raw.new_gateway).putExtra("DeviceID", "gw-1");
        intent.setClassName(RuntimeEnvironment.getApplication(), PPGateWayVideoActivity.class.getName());
        ActivityController<PPGateWayVideoActivity> video =
                Robolectric.buildActivity(PPGateWayVideoActivity.class, intent).setup();
        waitUntil("the gateway lets devices join", () -> "true".equals(gatewayParameter("permitJoining")));
        // a water sensor (no goals for its type) joins, and the user has no friends
        devices.registerDevice("test", "leak-1", "10017");
        assertEquals(1, await(devices, "test").arg1);
        Intent next = nextScreen(video.get());
        assertEquals(PPDeviceNameEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("leak-1", next.getStringExtra("DEVICEID"));
        assertEquals("10017", next.getStringExtra("DEVICETYPE"));
        assertTrue(next.getBooleanExtra("isOOBE", false));
    }

    @Test
    public void theSensorVideoForAProductWithoutANameAsksToAddADevice() {
        gateway();
        // opened by the catalogue for a product that has no name
        Intent intent = new Intent().putExtra("VideoResourceID", R.raw.new_sensor).putExtra("DeviceID", "gw-1")
                .putExtra("DeviceType", 10014).putExtra("DeviceName", (String) null);
        PPGateWayVideoActivity video = launch(PPGateWayVideoActivity.class, intent);
        TextView name = video.findViewById(R.id.tv_sensor_name);
        assertEquals(video.getString(R.string.ready_add_device), name.getText().toString());
    }

    private String gatewayParameter(String name) {
        devices.requestCurrentMeasurements("test", "gw-1");
        assertEquals(1, await(devices, "test").arg1);
        return devices.getParameterValue(name);
    }
}
