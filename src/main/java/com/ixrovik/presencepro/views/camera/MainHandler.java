package com.ixrovik.presencepro.views.camera;

import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.util.WeakHandler;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.settings.MotionParamsParser;
import com.ixrovik.virtuoso.settings.PtzPreset;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Sends the viewer's commands to the remote camera over the streaming socket. Each code the
 * viewer posts (postToMainHandler) becomes one message {"params":[{"name","value"},...]} with the
 * camera's parameter names, the form in which the camera reports them back. Code 10 sends every
 * setting, 12 asks for them all, 13 leaves the session.
 */
public class MainHandler extends WeakHandler<PPLocalViewerActivity> {

    public static final String TAG = MainHandler.class.getSimpleName();

    public MainHandler(PPLocalViewerActivity owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        PPLocalViewerActivity viewer = getOwner();
        if (viewer == null || viewer.deviceCommand == null) {
            return;
        }
        PPDeviceCommand command = viewer.deviceCommand;
        JSONArray params = new JSONArray();
        switch (msg.what) {
            case 1: add(params, "selectedCamera", 1); break;
            case 2: add(params, "selectedCamera", 0); break;
            case 3: add(params, "audioStreaming", 1); break;
            case 4: add(params, "audioStreaming", 0); break;
            case 8: add(params, "ppc.flashOn", 1); break;
            case 9: add(params, "ppc.flashOn", 0); break;
            case 10:
                // the options panel closed: every setting goes to the camera
                params.addAll(Arrays.asList(MotionParamsParser.toDeviceParameters(command)));
                break;
            case 12:
                send(viewer, "{\"requestAllParams\":true}");
                return;
            case 13:
                send(viewer, "{\"leaveSession\":true}");
                return;
            case 14: add(params, "ppc.motionCountDownTime", command.getMotionCountDownTime()); break;
            case 15: add(params, "videoStreaming", 1); break;
            case 16: add(params, "videoStreaming", 0); break;
            case 19: add(params, "motionStatus", 1); break;
            case 20: add(params, "motionStatus", 0); break;
            case 21: add(params, "cameraName", command.getCameraName()); break;
            case 22: add(params, "pingPong", 1); break;
            case 23: add(params, "recordStatus", 1); break;
            case 24: add(params, "recordStatus", 0); break;
            case 32: add(params, "ppc.warningText", viewer.privacyWarningTextEdit.getText().toString()); break;
            case 35: add(params, "callStatus", 1); break;
            case 36: add(params, "callStatus", 0); break;
            case 39: add(params, "ppc.blackoutScreenOn", 1); break;
            case 40: add(params, "ppc.blackoutScreenOn", 0); break;
            case 41: add(params, "ppc.recordSeconds", command.getMotionRecordSeconds()); break;
            case 42: add(params, "ppc.rapidMotionStatus", command.getRapidMotionStatus()); break;
            case 43: add(params, "twitterAutoShare", 1); break;
            case 44: add(params, "twitterAutoShare", 0); break;
            case 45: add(params, "ppc.warningStatus", 1); break;
            case 46: add(params, "ppc.warningStatus", 0); break;
            case 54: add(params, "ppc.recordFullDuration", 0); break;
            case 55: add(params, "ppc.recordFullDuration", 1); break;
            case 57: add(params, "audioDetectionStatus", 0); break;
            case 58: add(params, "audioDetectionStatus", 1); break;
            case 65: add(params, "robotMotionDirection", msg.arg1 + "," + msg.arg2); break;
            case 69: add(params, "ppc.motionSensitivity", command.getMotionSensitivity()); break;
            case 70: add(params, "cameraFocus", 1); break;
            case 71: add(params, "timeZoneId", TimeZone.getDefault().getID()); break;
            case 77: add(params, "ppc.motionAlarm", command.getMotionActivatedAlarm()); break;
            case 83: add(params, "ppc.outputVolume", command.getSpeakerVolume()); break;
            case 85:
            case 86: {
                int index = viewer.vantagePointIndex;
                PtzPreset point = index >= 0 && index < command.getVantagePointLocations().size()
                        ? command.getVantagePointAtIndex(index) : null;
                if (point != null) {
                    add(params, "vantageName." + viewer.vantagePointIndex, point.getName());
                    add(params, "vantageTimer." + viewer.vantagePointIndex, point.getTimerSeconds());
                }
                break;
            }
            case 87: add(params, "vantageSequence", command.getVantageSequence()); break;
            case 88: add(params, "vantageConfiguration", viewer.vantagePointIndex); break;
            case 90: add(params, "robotOrientation", 1); break;
            case 93: add(params, "cameraCaptureImage", 1); break;
            default:
                Logger.logDebug(TAG, "nothing to send for " + msg.what);
                return;
        }
        JSONObject message = new JSONObject();
        message.put("params", params);
        send(viewer, message.toJSONString());
    }

    private static void add(JSONArray params, String name, Object value) {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("value", String.valueOf(value));
        params.add(param);
    }

    private static void send(PPLocalViewerActivity viewer, String text) {
        if (viewer.webSocketConnection != null) {
            Logger.logDebug(TAG, "send " + text);
            viewer.webSocketConnection.a(text);
        }
    }
}
