package com.ixrovik.presencepro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.views.camera.upload.VideoUploader;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as it joins itself (PPApp from the manifest) against the cloud stand-in, which the
 * app reaches through its own server-URL setting.
 */
public abstract class AppTestBase extends CloudTestBase {

    @Before
    public void startApp() {
        // the controller is built again for each test's application (CloudTestBase): hand it to the app
        PPApp.virtuosoManager = app;
        PPApp.appSettings = app.getSettings();
        PPApp.isDebug = true; // the emergency notice comes from the server URL, not from the host the code names
    }

    @After
    public void stopApp() {
        PPApp.stopServices();
        DialogHelper.dismissProgress(); // a static dialog of this test's screens
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), type.getName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    /** Runs the main looper (its clock too) until the condition holds, for 10 s at most. */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("not within 10 s: " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** The next screen the activity starts, waiting for it as the app would. */
    protected Intent nextScreen(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitUntil("a screen opened by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0]);
        return next[0];
    }

    /** Whether a shown view of the tree holds the text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The thermostat reports heating to 20 \u00B0C at 19 \u00B0C, as the device would. */
    protected void thermostatHeating(String deviceId) {
        java.util.List<JSONObject> state = new java.util.ArrayList<JSONObject>();
        for (String[] p : new String[][]{{"systemMode", "4"}, {"heatingSetpoint", "20"}, {"degC", "19"}}) {
            JSONObject parameter = new JSONObject();
            parameter.put("name", p[0]);
            parameter.put("value", p[1]);
            state.add(parameter);
        }
        DeviceManager.getInstance().setParameters("test", deviceId, state);
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
    }

    /** Signs up, registers this phone as the camera "Garage" and uploads one recording of it. */
    protected void oneRecordingUploaded() throws IOException {
        signUp("camera@example.com", "password1");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("recording", "23", "N", "Garage");
        assertTrue(await(devices, "recording").ok());
        PPApp.appSettings.setAuthToken(devices.getDeviceRegistrationInfo().sAuthToken);
        String deviceId = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), deviceId);
        // the name the camera screen keeps, which the main screen registers this phone under
        PPApp.appSettings.putString("Garage", "ppc.cameraName::" + deviceId);
        final File video = file("presencepro_1.mp4", 5000);
        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(file("thumb_1.jpg", 500).getAbsolutePath(), video.getAbsolutePath(), 5);
        waitUntil("the recording uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !video.exists();
            }
        });
        uploader.stop();
    }

    private static File file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
