package com.ixrovik.presencepro.services;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.manager.DeviceCommandManager;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ServerConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** This phone as a camera: its device-io service, the long poll, the commands and the parameters it reports. */
public class PPDeviceIOServiceTest extends AppTestBase {

    private static final String TAG = "test";

    /** The replies DeviceCommandManager hands its Handlers, by request id. */
    private final List<Integer> ok = new ArrayList<Integer>();
    private final List<Integer> failed = new ArrayList<Integer>();

    private final ResponseListener answers = new ResponseListener() {
        @Override
        public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
            ok.add(reqid);
        }

        @Override
        public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
            failed.add(reqid);
        }
    };

    /** Signs up and registers this phone as a camera, as the main screen does; its device id. */
    private String signedInCamera() {
        signUp("camera@example.com", "password1");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice(TAG, "23", "N", "Kitchen");
        assertTrue(await(devices, TAG).ok());
        PPApp.appSettings.setAuthToken(devices.getDeviceRegistrationInfo().sAuthToken);
        String deviceId = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        ServerConfig.getInstance().requestCloudSettings(TAG, deviceId, null);
        assertTrue(await(ServerConfig.getInstance(), TAG).ok());
        DeviceCommandManager.getInstance().registerHandler(new ResponseHandler(answers), "DeviceCommandManager");
        return deviceId;
    }

    private String parameterInCloud(String deviceId, String name) {
        DeviceManager devices = DeviceManager.getInstance();
        devices.requestCurrentMeasurements(TAG, deviceId);
        assertTrue(await(devices, TAG).ok());
        return devices.getParameterValue(name);
    }

    private Callable<Boolean> answered(final int reqid) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ok.contains(reqid) || failed.contains(reqid);
            }
        };
    }

    /** A setting the user changes for this camera reaches it by the long poll, and its answer goes back (502). */
    @Test
    public void longPollDeliversACommandAndTheAnswerGoesBack() {
        String deviceId = signedInCamera();
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);
        assertEquals(0, PPApp.appSettings.getInt("motionStatusParam"));

        DeviceManager.getInstance().setParameter(TAG, "motionStatus", "1", deviceId);
        waitUntil("the command answered", answered(502));

        assertTrue(ok.contains(502));
        assertEquals(1, PPApp.appSettings.getInt("motionStatusParam"));
        service.destroy();
    }

    /** When the service ends, the camera's settings go to the cloud (501) as the device's parameters. */
    @Test
    public void endingTheServiceSendsTheCameraParameters() {
        String deviceId = signedInCamera();
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);
        PPApp.appSettings.putInt(35, "ppc.motionSensitivity");

        service.destroy();
        waitUntil("the parameters sent", answered(501));

        assertTrue(ok.contains(501));
        assertEquals("35", parameterInCloud(deviceId, "ppc.motionSensitivity"));
        assertEquals("1", parameterInCloud(deviceId, "audioStreaming"));
    }

    /** After a reply the poll is taken up again: a second command arrives too. */
    @Test
    public void thePollGoesOnAfterEachReply() {
        String deviceId = signedInCamera();
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);

        DeviceManager.getInstance().setParameter(TAG, "motionStatus", "1", deviceId);
        waitUntil("the first command", setting("motionStatusParam", 1));
        DeviceManager.getInstance().setParameter(TAG, "ppc.recordSeconds", "45", deviceId);
        waitUntil("the second command", setting("ppc.recordSeconds", 45));
        service.destroy();
    }

    /** A poll that fails (the device-io server not known yet) is tried again. */
    @Test
    public void aFailedPollIsTriedAgain() {
        String deviceId = signedInCamera();
        ServerConfig.getInstance().requestCloudSettings(TAG, deviceId, "streaming");
        assertTrue(await(ServerConfig.getInstance(), TAG).ok());
        ServiceController<PPDeviceIOService> service = Robolectric.buildService(PPDeviceIOService.class).create().startCommand(0, 1);
        DeviceManager.getInstance().setParameter(TAG, "motionStatus", "1", deviceId);
        assertTrue(await(DeviceManager.getInstance(), TAG).ok());

        ServerConfig.getInstance().requestCloudSettings(TAG, deviceId, null);
        assertTrue(await(ServerConfig.getInstance(), TAG).ok());
        waitUntil("the command taken by the next poll", setting("motionStatusParam", 1));
        service.destroy();
    }

    private static Callable<Boolean> setting(final String key, final int value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PPApp.appSettings.getInt(key) == value;
            }
        };
    }
}
