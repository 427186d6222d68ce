package com.ixrovik.virtuoso.session;

import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CatalogueTest extends CloudTestBase {

    @Test
    public void roomCreatedWithADeviceIsListedWithIt() {
        signUp("ann@example.com", "secret-password");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("rooms", "PLUG-1", "10035");
        assertTrue(await(devices, "rooms").ok());
        StoryManager rooms = StoryManager.getInstance();
        PPLocationSpaceModel kitchen = new PPLocationSpaceModel(1);
        kitchen.setName("Kitchen");

        rooms.createSpace(7, kitchen, "rooms");
        assertTrue(await(rooms, "rooms").ok());
        rooms.addDeviceToSpace(7, "PLUG-1", rooms.getCreatedSpaceId(), "rooms");
        assertTrue(await(rooms, "rooms").ok());
        rooms.requestLocationSpaces(7, "rooms");
        assertTrue(await(rooms, "rooms").ok());
        assertEquals("Kitchen", rooms.getCachedSpaces().get(0).getName());

        devices.requestDeviceList("rooms");
        assertTrue(await(devices, "rooms").ok());
        PPLocationSpaceModel listed = devices.getDevice("PLUG-1").getDeviceSpaces().get(0);
        assertEquals(kitchen.getId(), listed.getId());
        assertEquals("Kitchen", listed.getName());
        DeviceManager.clearInstance();
    }

    @Test
    public void accessUpdateOfAnAppInstanceIsReadBack() {
        signUp("bob@example.com", "secret-password");
        AppInstanceManager apps = AppInstanceManager.getInstance();
        apps.requestAppInstances("apps");
        assertTrue(await(apps, "apps").ok());
        int id = apps.getAppInstance("com.ppc.Questions").appInstanceId;

        apps.updateAppInstance("apps", id, -1, "{\"app\": {\"access\": [{\"category\":\"4\",\"deviceId\":\"d1\",\"excluded\":\"true\"}]}}");
        assertTrue(await(apps, "apps").ok());
        apps.requestAppInstances("apps");
        assertTrue(await(apps, "apps").ok());

        PPAppAccessesModel access = apps.getAppInstance("com.ppc.Questions").models.get(0);
        assertEquals("d1", access.deviceId);
        assertEquals(4, access.category);
        assertTrue(access.excluded);
    }
}
