package com.ixrovik.presencepro.fragments;

import android.content.Intent;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.PPModesActivity;
import com.ixrovik.presencepro.views.devices.PPCameraScanActivity;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screens (PresenceFragment, RemoteControlFragment dashboard). */
public class HomeFragmentsTest extends AppTestBase {

    private static final String EMAIL = "home@devices.example";

    @Before
    public void signedIn() {
        signUp(EMAIL, "Secret#123");
        app.getSettings().setUserEmail(EMAIL);
        app.getSettings().setLoggedIn(true);
        app.getSettings().setShowHelpOverlay(false);
        SessionManager.getInstance().requestUserInfo("signIn", null, null);
        await(SessionManager.getInstance(), "signIn");
        PPApp.startServices();
    }

    private PresenceActivity home() {
        PresenceActivity presence = launch(PresenceActivity.class, new Intent().putExtra("position", 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return presence;
    }

    @Test
    public void addDevicesOpensTheScannerOnceTheCameraIsAllowed() {
        PresenceActivity presence = home();
        assertTrue(PresenceActivity.currentFragment instanceof PresenceFragment);
        presence.findViewById(R.id.btn_add_devices).performClick();
        // without the camera, it asks for it
        assertEquals(11, shadowOf(presence).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        presence.findViewById(R.id.btn_add_devices).performClick();
        assertEquals(PPCameraScanActivity.class.getName(), nextScreen(presence).getComponent().getClassName());
    }

    @Test
    public void theDashboardOpensModesAndTheDeviceList() {
        PresenceActivity presence = home();
        presence.findViewById(R.id.btn_remote_control).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(presence.getFragmentManager().findFragmentById(R.id.frame_container) instanceof RemoteControlFragment);

        presence.findViewById(R.id.rl_remote_mode).performClick();
        assertEquals(PPModesActivity.class.getName(),
                shadowOf(presence).getNextStartedActivityForResult().intent.getComponent().getClassName());

        presence.findViewById(R.id.rl_remote_notifications).performClick();
        assertEquals(com.ixrovik.presencepro.views.PPNotificationActivity.class.getName(),
                nextScreen(presence).getComponent().getClassName());

        presence.findViewById(R.id.rl_remote_devices).performClick();
        waitUntil("the device list shown", () -> PresenceActivity.currentFragment instanceof DevicesFragment);
    }

    @Test
    public void theDashboardsLocalCameraAsksForPermissionsFirst() {
        PresenceActivity presence = home();
        presence.findViewById(R.id.btn_remote_control).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        presence.findViewById(R.id.rl_local_camera).performClick();
        assertEquals(2, shadowOf(presence).getLastRequestedPermission().requestCode);
        assertFalse(PPApp.appSettings.isLocalCameraActive());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        presence.findViewById(R.id.rl_local_camera).performClick();
        assertTrue(PPApp.appSettings.isLocalCameraActive());
        waitUntil("the device list shown", () -> PresenceActivity.currentFragment instanceof DevicesFragment);
    }
}
