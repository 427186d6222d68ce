package com.ixrovik.presencepro.views.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPAddDeviceActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceNameEditActivity;
import com.ixrovik.virtuoso.models.PPAddDeviceModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "w480dp-h1280dp") // the whole device catalogue on screen
public class ThermostatTest extends AppTestBase {

    private static final String GATEWAY = "gw-0001";
    private DeviceManager devices;

    @Before
    public void signedInWithAGateway() {
        DeviceManager.clearInstance(); // the device list of an earlier test's user
        devices = DeviceManager.getInstance();
        signUp("thermostat@setup.example", "Secret#123");
        devices.registerDevice("test", GATEWAY, "10031");
        assertEquals(1, await(devices, "test").arg1);
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        setUp.put("desc", "Hall gateway"); // an unnamed gateway is not offered
        devices.updateDevice("test", GATEWAY, setUp);
        assertEquals(1, await(devices, "test").arg1);
    }

    @Test
    public void stepsPassTheGatewayOnAndTheJoinedThermostatIsNamed() {
        PPAddDeviceActivity catalogue = launch(PPAddDeviceActivity.class);
        ListView products = catalogue.findViewById(R.id.lv_add_device);
        waitUntil("the thermostat offered", () -> product(products, 10037) != null);
        product(products, 10037).performClick();
        Intent next = nextScreen(catalogue);
        assertEquals(PPAddThermostat1WireAndMountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GATEWAY, next.getStringExtra("GatewayId"));
        Class<?>[] steps = {PPAddThermostat1WireAndMountActivity.class, PPAddThermostat2WireAndMountActivity.class,
                PPAddThermostat3WireAndMountActivity.class, PPAddThermostat4AddToNetworkActivity.class};
        for (int i = 0; i < steps.length - 1; i++) {
            @SuppressWarnings("unchecked")
            Activity step = launch((Class<Activity>) steps[i], next);
            if (step instanceof PPAddThermostat2WireAndMountActivity) {
                ListView terminals = step.findViewById(R.id.lv_terminal);
                assertEquals(10, terminals.getAdapter().getCount() - terminals.getHeaderViewsCount() - terminals.getFooterViewsCount());
                assertTrue(shows(terminals.getChildAt(terminals.getHeaderViewsCount() + 3),
                        step.getString(R.string.terminal_rc)));
            }
            step.findViewById(R.id.btn_next).performClick();
            next = nextScreen(step);
            assertEquals(steps[i + 1].getName(), next.getComponent().getClassName());
            assertEquals(GATEWAY, next.getStringExtra("GatewayId"));
        }

        next.setClassName(RuntimeEnvironment.getApplication(), PPAddThermostat4AddToNetworkActivity.class.getName());
        ActivityController<PPAddThermostat4AddToNetworkActivity> network =
                Robolectric.buildActivity(PPAddThermostat4AddToNetworkActivity.class, next).setup();
        waitUntil("the gateway lets devices join", () -> "true".equals(gatewayParameter("permitJoining")));
        network.get().findViewById(R.id.btn_waiting_connect).performClick();
        next = nextScreen(network.get());
        assertEquals(PPAddThermostat5EnterProgrammingModeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(GATEWAY, next.getStringExtra("GatewayId"));
        network.pause();
        waitUntil("joining closed", () -> "false".equals(gatewayParameter("permitJoining")));

        next.setClassName(RuntimeEnvironment.getApplication(), PPAddThermostat5EnterProgrammingModeActivity.class.getName());
        ActivityController<PPAddThermostat5EnterProgrammingModeActivity> programming =
                Robolectric.buildActivity(PPAddThermostat5EnterProgrammingModeActivity.class, next).setup();
        waitUntil("the gateway lets devices join again", () -> "true".equals(gatewayParameter("permitJoining")));
        // the thermostat joins through the gateway
        devices.registerDevice("test", "thermo-1", "10037");
        assertEquals(1, await(devices, "test").arg1);
        Intent finished = nextScreen(programming.get());
        assertEquals(PPAddThermostat6finishedActivity.class.getName(), finished.getComponent().getClassName());
        assertEquals(GATEWAY, finished.getStringExtra("GatewayId"));
        programming.pause();

        PPAddThermostat6finishedActivity done = launch(PPAddThermostat6finishedActivity.class, finished);
        done.findViewById(R.id.btn_next).performClick();
        Intent name = nextScreen(done);
        assertEquals(PPDeviceNameEditActivity.class.getName(), name.getComponent().getClassName());
        assertEquals("thermo-1", name.getStringExtra("DEVICEID"));
        assertEquals("10037", name.getStringExtra("DEVICETYPE"));
        assertTrue(name.getBooleanExtra("isOOBE", false));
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

    private String gatewayParameter(String name) {
        devices.requestCurrentMeasurements("test", GATEWAY);
        assertEquals(1, await(devices, "test").arg1);
        return devices.getParameterValue(name);
    }
}
