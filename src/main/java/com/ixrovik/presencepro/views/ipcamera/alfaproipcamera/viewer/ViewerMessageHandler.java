package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.virtuoso.settings.MotionParamsParser;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Sends the viewer's changes to the camera over the streaming socket, as the {"name","value"}
 * parameters the camera reports its own settings with ({"params":[...]}); 12 asks for all of
 * them, 13 leaves the session (the same messages as the phone-camera viewer's MainHandler).
 * ViewerHandler updates the screen; this one only talks to the camera.
 */
public class ViewerMessageHandler extends WeakHandler<PPAlfaProIPCameraViewerActivity> {

    public static final String TAG = ViewerMessageHandler.class.getSimpleName();

    public ViewerMessageHandler(PPAlfaProIPCameraViewerActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {

        // The owner is held weakly. Null means the activity is gone, and the message is dropped.
        PPAlfaProIPCameraViewerActivity wkRef = getOwner();
        if (wkRef == null || wkRef.deviceCommand == null) {
            return;
        }

        JSONArray params = new JSONArray();

        switch (msg.what) {
            case 10: // options closed: every setting
                params.addAll(Arrays.asList(MotionParamsParser.toDeviceParameters(wkRef.deviceCommand)));
                break;
            case 12: // session open: ask the camera for all its settings
                send(wkRef, "{\"requestAllParams\":true}");
                return;
            case 13: // leaving the session
                send(wkRef, "{\"leaveSession\":true}");
                return;
            case 14:
                params.add(param("ppc.motionCountDownTime", wkRef.deviceCommand.getMotionCountDownTime()));
                break;
            case 19:
                params.add(param("motionStatus", 1));
                break;
            case 20:
                params.add(param("motionStatus", 0));
                break;
            case 21:
                params.add(param("cameraName", wkRef.deviceCommand.getCameraName()));
                break;
            case 22: // answer to the camera's ping
                params.add(param("pingPong", 1));
                break;
            case 23: // record start
                params.add(param("recordStatus", 1));
                break;
            case 24: // record stop
                params.add(param("recordStatus", 0));
                break;
            case 57:
                params.add(param("audioDetectionStatus", 0));
                break;
            case 58:
                params.add(param("audioDetectionStatus", 1));
                break;
            case 69:
                params.add(param("ppc.motionSensitivity", wkRef.deviceCommand.getMotionSensitivity()));
                break;
            case 70: // focus
                params.add(param("cameraFocus", 1));
                break;
            case 71: // this phone's time zone
                params.add(param("timeZoneId", TimeZone.getDefault().getID()));
                break;
            default:
                Logger.logDebug(TAG, "Unhandled viewer message: " + msg.what);
                return;
        }

        JSONObject command = new JSONObject();
        command.put("params", params);
        send(wkRef, command.toJSONString());
    }

    private static void send(PPAlfaProIPCameraViewerActivity wkRef, String text) {
        if (wkRef.streamClient != null) {
            Logger.logDebug(TAG, "send " + text);
            wkRef.streamClient.a(text);
        }
    }

    private static JSONObject param(String name, Object value) {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("value", String.valueOf(value));
        return param;
    }
}
