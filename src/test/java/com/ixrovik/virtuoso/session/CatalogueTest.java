package com.ixrovik.virtuoso.session;

import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.models.appinfo.PPAppAccessesModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CatalogueTest extends CloudTestBase {

    @Test
    public void roomCreatedWithADeviceIsListedWithIt() {
        signUp("ann@example.com", "secret-password");
        StoryManager rooms = StoryManager.getInstance();
        PPLocationSpaceModel kitchen = new PPLocationSpaceModel(1);
        kitchen.setName("Kitchen");

        rooms.createSpace(7, kitchen, "rooms");
        assertTrue(await(rooms, "rooms").ok());
        rooms.addDeviceToSpace(7, "d1", rooms.getCreatedSpaceId(), "rooms");
        assertTrue(await(rooms, "rooms").ok());
        rooms.requestLocationSpaces(7, "rooms");
        assertTrue(await(rooms, "rooms").ok());

        PPLocationSpaceModel listed = rooms.getCachedSpaces().get(0);
        assertEquals(kitchen.getId(), listed.getId());
        assertEquals("Kitchen", listed.getName());
        // the device is in the room: it comes out once, and is then no longer in it
        rooms.removeDeviceFromSpace(7, "d1", listed.getId(), "rooms");
        assertTrue(await(rooms, "rooms").ok());
        rooms.removeDeviceFromSpace(7, "d1", listed.getId(), "rooms");
        assertFalse(await(rooms, "rooms").ok());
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
