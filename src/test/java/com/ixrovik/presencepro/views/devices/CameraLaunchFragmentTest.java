package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.views.camera.PPLocalCameraActivity;
import com.ixrovik.presencepro.views.camera.PPLocalViewerActivity;
import com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer.PPAlfaProIPCameraViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CameraLaunchFragmentTest extends AppTestBase {

    /** The devices tab as far as this base class goes. */
    public static class Launcher extends CameraLaunchFragment {
        boolean ready;

        @Override
        protected void onCameraReady() {
            ready = true;
        }

        @Override
        protected void onCameraUnavailable() {
        }
    }

    private Launcher host(Activity[] activity) {
        activity[0] = Robolectric.buildActivity(Activity.class).setup().get();
        Launcher launcher = new Launcher();
        activity[0].getFragmentManager().beginTransaction().add(launcher, "devices").commitNow();
        return launcher;
    }

    /** The device list stores the camera last opened, as a tap on it does. */
    private Intent lastCameraOpens(int type) {
        PPApp.appSettings.setLastDeviceId("cam-7");
        PPApp.appSettings.setLastDeviceDesc("Porch");
        PPApp.appSettings.setLastDeviceType(type);
        Activity[] activity = new Activity[1];
        host(activity).startLastCamera();
        return nextScreen(activity[0]);
    }

    @Test
    public void lastIpCameraOpensTheIpCameraViewer() {
        Intent next = lastCameraOpens(7000);
        assertEquals(PPAlfaProIPCameraViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam-7", next.getStringExtra("DEVICE_ID"));
        assertEquals("Porch", next.getStringExtra("desc"));
        assertEquals(7000, next.getIntExtra("type", 0));
        assertEquals(2, next.getIntExtra("STATE", 0));
    }

    @Test
    public void lastPhoneCameraOpensThePhoneCameraViewer() {
        Intent next = lastCameraOpens(23);
        assertEquals(PPLocalViewerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cam-7", next.getStringExtra("DEVICE_ID"));
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void localCameraStartsNamedAfterThisPhone() {
        PPApp.appSettings.setLocalCameraName("Hall phone");
        Activity[] activity = new Activity[1];
        Launcher launcher = host(activity);
        launcher.startLocalCamera();
        Intent next = nextScreen(activity[0]);
        assertTrue(launcher.ready);
        assertEquals(PPLocalCameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("STATE", 0));
        assertEquals("Hall phone", next.getStringExtra("desc"));
    }
}
