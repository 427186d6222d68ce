package com.ixrovik.presencepro.views.camera;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.services.PPDeviceIOService;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** This phone as a camera: the screen the main screen, the camera list and the last-camera start open. */
public class PPLocalCameraActivityTest extends AppTestBase {

    private static final String TAG = "test";

    /** Signs up and registers this phone as a camera, as the main screen does; its device id. */
    private String signedInCamera() {
        signUp("camera@example.com", "password1");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice(TAG, "23", "N", "Porch");
        assertTrue(await(devices, TAG).ok());
        PPApp.appSettings.setAuthToken(devices.getDeviceRegistrationInfo().sAuthToken);
        String deviceId = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        ServerConfig.getInstance().requestCloudSettings(TAG, deviceId, null);
        assertTrue(await(ServerConfig.getInstance(), TAG).ok());
        return deviceId;
    }

    /** As the main screen opens it once the permissions are granted. */
    private PPLocalCameraActivity openCamera() {
        Intent intent = new Intent();
        intent.putExtra("STATE", 1);
        intent.putExtra("desc", "Porch");
        return launch(PPLocalCameraActivity.class, intent);
    }

    private Callable<Boolean> showing(final PPLocalCameraActivity camera, final int text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(camera.getWindow().getDecorView(), camera.getString(text));
            }
        };
    }

    @Test
    public void opensAsACameraAndStartsItsService() {
        signedInCamera();
        PPLocalCameraActivity camera = openCamera();

        assertTrue(shows(camera.getWindow().getDecorView(), "Porch"));
        assertTrue(shows(camera.getWindow().getDecorView(), camera.getString(R.string.local_camera_ready)));
        Intent service = shadowOf(camera).getNextStartedService();
        assertEquals(PPDeviceIOService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void streamingSwitchStreamsToTheCameraSession() {
        String deviceId = signedInCamera();
        PPLocalCameraActivity camera = openCamera();

        camera.findViewById(R.id.tb_streaming).performClick();
        waitUntil("streaming live", showing(camera, R.string.local_camera_streaming));

        // a viewer asks for the same camera's session: the camera publishes to it
        CloudTestBase.Recorder viewer = new CloudTestBase.Recorder();
        PPStreamingInfo info = new PPStreamingInfo();
        JSONObject params = new JSONObject();
        params.put("deviceId", deviceId);
        new RequestManager(new ResponseHandler(viewer)).getStreamingSession(601, params, info);
        assertTrue(await(viewer).ok());
        String published = camera.getSharedPreferences("CameraRtspStreaming", Context.MODE_PRIVATE).getString("uri", null);
        assertEquals("rtsp://" + info.sVideoServer + "/ppcvideoserver/" + info.sSessionId, published);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.sv_streaming).getVisibility());
    }

    @Test
    public void aCommandFromTheCloudTurnsMotionDetectionOn() {
        String deviceId = signedInCamera();
        PPLocalCameraActivity camera = openCamera();
        // the system starts the service the screen asked for
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);
        final ToggleButton motion = (ToggleButton) camera.findViewById(R.id.tb_motion_detection);
        assertFalse(motion.isChecked());

        DeviceManager.getInstance().setParameter(TAG, "motionStatus", "1", deviceId);
        waitUntil("motion detection on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return motion.isChecked();
            }
        });

        assertTrue(shows(camera.getWindow().getDecorView(), camera.getString(R.string.local_camera_watching)));
        service.destroy();
    }

    /** A viewer's tap to focus (cameraFocus 1 by the long poll) focuses the camera. */
    @Test
    public void aViewersFocusCommandFocusesTheCamera() {
        String deviceId = signedInCamera();
        openCamera();
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);

        DeviceManager.getInstance().setParameter(TAG, "cameraFocus", "1", deviceId);
        waitUntil("the camera focusing", () -> shadowOf(PPLocalCameraActivity.cameraController.createStorageDir()).hasRequestedAutoFocus());
        service.destroy();
    }

    /** No streaming session (the cloud cannot be reached): the switch goes off and the preview comes back. */
    @Test
    public void withoutASessionTheStreamingSwitchGoesOff() {
        signedInCamera();
        PPLocalCameraActivity camera = openCamera();
        cloud.stop();

        final ToggleButton streaming = (ToggleButton) camera.findViewById(R.id.tb_streaming);
        streaming.performClick();
        waitUntil("the switch off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !streaming.isChecked();
            }
        });

        assertEquals(View.VISIBLE, camera.findViewById(R.id.gl_camera_preview).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.sv_streaming).getVisibility());
    }

    /** Record and stop: the screen records until stopped (the encoder is the platform's; here it records nothing). */
    @Test
    public void recordButtonStartsAndStopsARecording() {
        signedInCamera();
        PPLocalCameraActivity camera = openCamera();

        camera.findViewById(R.id.btn_record).performClick();
        assertTrue(shows(camera.getWindow().getDecorView(), camera.getString(R.string.local_camera_recording)));
        assertTrue(shows(camera.getWindow().getDecorView(), camera.getString(R.string.local_camera_stop_recording)));

        camera.findViewById(R.id.btn_record).performClick();
        assertTrue(shows(camera.getWindow().getDecorView(), camera.getString(R.string.local_camera_record)));
    }

    /** A viewer asks for the stream (ppc.streamStatus 1 by the long poll): the camera streams. */
    @Test
    public void aViewersStreamCommandStartsTheStream() {
        String deviceId = signedInCamera();
        PPLocalCameraActivity camera = openCamera();
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);

        DeviceManager.getInstance().setParameter(TAG, "ppc.streamStatus", "1", deviceId);
        waitUntil("streaming live", showing(camera, R.string.local_camera_streaming));

        assertTrue(((ToggleButton) camera.findViewById(R.id.tb_streaming)).isChecked());
        service.destroy();
    }
}
