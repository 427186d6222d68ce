package com.ixrovik.virtuoso.session;

import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceManagerTest extends CloudTestBase {

    @After
    public void clearDevices() {
        DeviceManager.clearInstance();
    }

    /** Adds a smart plug by its code, as the QR scan does. */
    private DeviceManager addPlug(String email) {
        signUp(email, "secret-password");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("devices", "PLUG-1", "10035");
        assertEquals(1, await(devices, "devices").arg1);
        assertEquals("PLUG-1", devices.getRegisteredDeviceId());
        return devices;
    }

    @Test
    public void registeredDeviceComesBackUnderItsSeparator() {
        DeviceManager devices = addPlug("dora@example.com");
        devices.requestDeviceList("devices");
        assertEquals(1, await(devices, "devices").arg1);

        List<PPDeviceInfoModel> rows = devices.getDevices();
        assertTrue(rows.get(0).bSeparator);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.ixrovik.presencepro.R.string.separator_switches),
                rows.get(0).sListTitle);
        assertEquals("PLUG-1", rows.get(1).sDeviceId);
        assertEquals(10035, rows.get(1).nDeviceType);
        assertTrue(devices.hasNewDevices());
    }

    @Test
    public void commandChangesParameterAndDeletedDeviceIsGone() {
        DeviceManager devices = addPlug("carl@example.com");
        devices.setParameter("devices", "outletStatus", "1", "PLUG-1");
        assertEquals(1, await(devices, "devices").arg1);
        devices.requestDeviceList("devices");
        assertEquals(1, await(devices, "devices").arg1);
        assertTrue(devices.hasDevice("PLUG-1"));
        devices.requestCurrentMeasurements("devices", "PLUG-1");
        assertEquals(1, await(devices, "devices").arg1);
        assertEquals("1", devices.getParameterValue("outletStatus"));

        devices.deleteDevice("devices", "PLUG-1");
        assertEquals(1, await(devices, "devices").arg1);
        devices.requestDeviceList("devices");
        assertEquals(1, await(devices, "devices").arg1);
        assertFalse(devices.hasDevice("PLUG-1"));
    }
}
