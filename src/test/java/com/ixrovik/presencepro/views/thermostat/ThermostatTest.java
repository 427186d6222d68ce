package com.ixrovik.presencepro.views.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPDeviceNameEditActivity;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThermostatTest extends AppTestBase {

    private static final String GATEWAY = "gw-0001";
    private final DeviceManager devices = DeviceManager.getInstance();

    @Before
    public void signedInWithAGateway() {
        signUp("thermostat@setup.example", "Secret#123");
        devices.registerDevice("test", GATEWAY, "10031");
        assertEquals(1, await(devices, "test").arg1);
        JSONObject setUp = new JSONObject();
        setUp.put("newDevice", false);
        devices.updateDevice("test", GATEWAY, setUp);
        assertEquals(1, await(devices, "test").arg1);
    }

    @Test
    public void stepsPassTheGatewayOnAndTheJoinedThermostatIsNamed() {
        Intent next = new Intent().putExtra("GatewayId", GATEWAY);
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

    private String gatewayParameter(String name) {
        devices.requestCurrentMeasurements("test", GATEWAY);
        assertEquals(1, await(devices, "test").arg1);
        return devices.getParameterValue(name);
    }
}
