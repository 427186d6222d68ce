package com.ixrovik.virtuoso.settings;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDevicePropertyModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts between a camera's settings (PPDeviceCommand) and its server parameters, the
 * {"name","value"} objects also sent by the phone camera's own settings.
 */
public class MotionParamsParser {

    private static final String TAG = MotionParamsParser.class.getSimpleName();

    /**
     * The camera's settings as server parameters.
     */
    public static Object[] toDeviceParameters(PPDeviceCommand command) {
        List<JSONObject> parameters = new ArrayList<JSONObject>();
        parameters.add(toParameter("selectedCamera", command.getSelectedCamera()));
        parameters.add(toParameter("ppc.streamStatus", command.getStreamStatus()));
        parameters.add(toParameter("ppc.flashOn", command.getFlashOn()));
        parameters.add(toParameter("audioStreaming", command.getAudioStreaming()));
        parameters.add(toParameter("videoStreaming", command.getVideoStreaming()));
        parameters.add(toParameter("motionStatus", command.getMotionStatus()));
        parameters.add(toParameter("audioDetectionStatus", command.getAudioDetectionStatus()));
        parameters.add(toParameter("ppc.rapidMotionStatus", command.getRapidMotionStatus()));
        parameters.add(toParameter("ppc.recordSeconds", command.getMotionRecordSeconds()));
        parameters.add(toParameter("accessCameraSettings", command.getAccessCameraSettings()));
        parameters.add(toParameter("ppc.motionCountDownTime", command.getMotionCountDownTime()));
        parameters.add(toParameter("ppc.warningStatus", command.getTwitterWarningStatus()));
        parameters.add(toParameter("ppc.twitterStatus", command.getTwitterStatus()));
        parameters.add(toParameter("twitterAutoShare", command.getTwitterAutoShare()));
        parameters.add(toParameter("ppc.recordFullDuration", command.getAlwaysRecordMaxStatus()));
        parameters.add(toParameter("ppc.motionSensitivity", command.getMotionSensitivity()));
        parameters.add(toParameter("ppc.motionAlarm", command.getMotionActivatedAlarm()));
        parameters.add(toParameter("ppc.outputVolume", command.getSpeakerVolume()));
        return parameters.toArray();
    }

    /**
     * Each key of the object as a {"name","value"} parameter, the value as a string.
     */
    public static ArrayList<JSONObject> toParamsList(JSONObject values) {
        ArrayList<JSONObject> parameters = new ArrayList<JSONObject>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            parameters.add(toParameter(entry.getKey(), entry.getValue()));
        }
        return parameters;
    }

    /**
     * Sets the camera's settings from its device properties.
     */
    public static void applyProperties(List<PPDevicePropertyModel> properties, PPDeviceCommand command) {
        for (PPDevicePropertyModel property : properties) {
            apply(property.getName(), property.getValue(), command);
        }
    }

    /**
     * Sets the camera's settings from its device parameters.
     */
    public static void applyParameters(List<PPDeviceParameterModel> parameters, PPDeviceCommand command) {
        for (PPDeviceParameterModel parameter : parameters) {
            for (PPDeviceParameterInfoModel info : parameter.getDeviceParametersInfoModel()) {
                apply(info.getName(), info.getValue(), command);
            }
        }
    }

    private static JSONObject toParameter(String name, Object value) {
        JSONObject parameter = new JSONObject();
        parameter.put("name", name);
        parameter.put("value", String.valueOf(value));
        return parameter;
    }

    /**
     * Names the command has no setting for, and values that are absent or not whole numbers where
     * one is needed, are left out.
     */
    private static void apply(String name, String value, PPDeviceCommand command) {
        if (name == null || value == null || value.equals("null")) {
            return;
        }
        if (name.equals("ppc.warningText")) {
            command.setPrivacyWarningText(value);
            return;
        }
        if (name.equals("twitterDescription")) {
            command.setTwitterDescription(value);
            return;
        }
        int number;
        try {
            number = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            Logger.logDebug(TAG, "not a number: " + name + "=" + value);
            return;
        }
        switch (name) {
            case "selectedCamera":
                command.setSelectedCamera(number);
                break;
            case "ppc.streamStatus":
                command.setStreamStatus(number);
                break;
            case "ppc.flashOn":
                command.setFlashOn(number);
                break;
            case "audioStreaming":
                command.setAudioStreaming(number);
                break;
            case "videoStreaming":
                command.setVideoStreaming(number);
                break;
            case "motionStatus":
                command.setMotionStatus(number);
                break;
            case "audioDetectionStatus":
                command.setAudioDetectionStatus(number);
                break;
            case "ppc.rapidMotionStatus":
                command.setRapidMotionStatus(number);
                break;
            case "ppc.recordSeconds":
                command.setMotionRecordSeconds(number);
                break;
            case "accessCameraSettings":
                command.setAccessCameraSettings(number);
                break;
            case "ppc.motionCountDownTime":
                command.setMotionCountDownTime(number);
                break;
            case "ppc.warningStatus":
                command.setTwitterWarningStatus(number);
                break;
            case "ppc.twitterStatus":
                command.setTwitterStatus(number);
                break;
            case "twitterAutoShare":
                command.setTwitterAutoShare(number);
                break;
            case "ppc.recordFullDuration":
                command.setAlwaysRecordMaxStatus(number);
                break;
            case "ppc.motionSensitivity":
                command.setMotionSensitivity(number);
                break;
            case "ppc.motionAlarm":
                command.setMotionActivatedAlarm(number);
                break;
            case "ppc.outputVolume":
                command.setSpeakerVolume(number);
                break;
            default:
                break;
        }
    }
}
