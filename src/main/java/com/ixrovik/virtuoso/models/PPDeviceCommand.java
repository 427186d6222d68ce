package com.ixrovik.virtuoso.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.settings.PtzPreset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings of a camera as its viewer knows them. The camera reports its settings as
 * {"name","value","commandId"} parameters (the names of its device parameters); parseDataFromJson
 * stores each and tells the listener.
 */
public class PPDeviceCommand {

    /**
     * What a camera reports, one method per setting.
     */
    public interface PPDeviceCommandInterface {
        void throwAway(String name, String commandId);
        void streamStatus(int val, String commandId);
        void cameraFocus(int val, String commandId);
        void blackOutScreenStatus(int val, String commandId);
        void audioStreaming(int val);
        void videoStreaming(int val);
        void flashStatus(int val, String commandId);
        void motionStatus(int val, String commandId);
        void motionActivatedAlarm(int val, String commandId);
        void robotOrientation(int val, String commandId);
        void cameraCaptureImage(int val, String commandId);
        void cameraAlarm(int value, String commandId);
        void detectAudio(int val);
        void motionCountDownTime(int val);
        void motionSensitivity(int val, String commandId);
        void motionRecordSeconds(int val, String commandId);
        void rapidMotionStatus(int val);
        void selectedCamera(int val, String commandId);
        void accessCameraSettings(int val);
        void cameraName(String val);
        void recordStreamStatus(int val);
        void alwaysRecordMax(int val);
        void videoCallSessionId(String value);
        void startCall(String sValue);
        void isInCall(int val);
        void viewerCount(int val);
        void errorCode(int val);
        void pingPong(int val);
        void viewerStatus(PPViewerDetails viewerDetails);
        void cameraConnectedStatus(int val);
        void unknownResultCode(int val);
        void getLatestParamFromServer(boolean val);
        void robotConnection(int val);
        void robotMotionDirection(int val, int val2, String commandId);
        void robotVantageConfigurationStatus(int val, String commandId);
        void robotVantageSphericalCoordinates(PtzPreset point, String commandId);
        void robotVantageTimer(PtzPreset point, String commandId);
        void robotVantageName(PtzPreset point, String commandId);
        void robotVantageSequence(String value, String commandId);
        void robotVantageMoveToIndex(int val, String commandId);
        void privacyText(String sValue);
        void twitterWarningStatus(int val);
        void twitterAutoShareStatus(int val, String commandId);
        void timeZone(String sValue);
        void charging(int val);
        void version(String sValue);
        void speakerVolume(int val, String commandId);
        void countDown(int val, String commandId);
        void visualCountDown(int val, String commandId);
        void playSound(String sounds, String commandId);
        void notification(String message, String commandId);
        void commandResponse(String sValue);
    }

    /**
     * Who watches the camera.
     */
    public static class PPViewerDetails {
        public String userId;
        public String name;

        @Override
        public String toString() {
            return "PPViewerDetails{userId=" + userId + ", name=" + name + "}";
        }
    }

    /**
     * The vantage points a robot camera can turn to.
     */
    private static final int VANTAGE_POINTS = 3;

    private final boolean localCamera;
    private PPDeviceCommandInterface listener;

    private int streamMode;
    private int streamStatus;
    private int recordStreamStatus;
    private int selectedCamera;
    private int flashOn;
    private int motionStatus;
    private int motionCountDownTime;
    private int motionActivatedAlarm;
    private int motionSensitivity;
    private int motionRecordSeconds;
    private int rapidMotionStatus;
    private int alwaysRecordMaxStatus;
    private int audioStreaming;
    private int videoStreaming;
    private int audioDetectionStatus;
    private int accessCameraSettings;
    private int robotConnectionStatus;
    private int twitterWarningStatus;
    private int twitterStatus;
    private int twitterAutoShare;
    private int twitterWebViewStatus;
    private int speakerVolume;
    private int callStatus;
    private int requestAllParam;
    private int requestAllParamCount;
    private String cameraName;
    private String privacyWarningText;
    private String twitterDescription;

    /**
     * Comma separated indexes of the vantage points in the order the camera visits them, "" or
     * "-1" when there are none.
     */
    private String vantageSequence = "";
    private final List<PtzPreset> vantagePoints = new ArrayList<PtzPreset>();
    private int vantageConfigurationStatus;
    private boolean vantageConfiguring;

    /**
     * @param localCamera true for this phone's own camera
     */
    public PPDeviceCommand(boolean localCamera) {
        this.localCamera = localCamera;
        for (int i = 0; i < VANTAGE_POINTS; i++) {
            PtzPreset point = new PtzPreset();
            point.setPresetIndex(i);
            vantagePoints.add(point);
        }
    }

    public void setCommandListner(PPDeviceCommandInterface listener) {
        this.listener = listener;
    }

    /**
     * Stores the settings of the message's "params" and tells the listener of each. A message
     * with a non-zero "resultCode" goes to unknownResultCode.
     */
    public void parseDataFromJson(JSONObject json) {
        if (json == null || listener == null) {
            return;
        }
        if (json.getIntValue("resultCode") != 0) {
            listener.unknownResultCode(json.getIntValue("resultCode"));
            return;
        }
        JSONArray params = json.getJSONArray("params");
        for (int i = 0; params != null && i < params.size(); i++) {
            JSONObject param = params.getJSONObject(i);
            parseParameter(param.getString("name"), param.getString("value"), param.getString("commandId"));
        }
    }

    private void parseParameter(String name, String value, String commandId) {
        int number;
        try {
            number = Integer.parseInt(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            number = 0;
        }
        switch (name == null ? "" : name) {
            case "ppc.streamStatus":
                streamStatus = number;
                listener.streamStatus(number, commandId);
                break;
            case "selectedCamera":
                selectedCamera = number;
                listener.selectedCamera(number, commandId);
                break;
            case "ppc.flashOn":
                flashOn = number;
                listener.flashStatus(number, commandId);
                break;
            case "audioStreaming":
                audioStreaming = number;
                listener.audioStreaming(number);
                break;
            case "videoStreaming":
                videoStreaming = number;
                listener.videoStreaming(number);
                break;
            case "motionStatus":
                motionStatus = number;
                listener.motionStatus(number, commandId);
                break;
            case "audioDetectionStatus":
                audioDetectionStatus = number;
                listener.detectAudio(number);
                break;
            case "ppc.rapidMotionStatus":
                rapidMotionStatus = number;
                listener.rapidMotionStatus(number);
                break;
            case "ppc.recordSeconds":
                motionRecordSeconds = number;
                listener.motionRecordSeconds(number, commandId);
                break;
            case "accessCameraSettings":
                accessCameraSettings = number;
                listener.accessCameraSettings(number);
                break;
            case "ppc.motionCountDownTime":
                motionCountDownTime = number;
                listener.motionCountDownTime(number);
                break;
            case "ppc.blackoutScreenOn":
                listener.blackOutScreenStatus(number, commandId);
                break;
            case "ppc.warningStatus":
                twitterWarningStatus = number;
                listener.twitterWarningStatus(number);
                break;
            case "twitterAutoShare":
                twitterAutoShare = number;
                listener.twitterAutoShareStatus(number, commandId);
                break;
            case "ppc.recordFullDuration":
                alwaysRecordMaxStatus = number;
                listener.alwaysRecordMax(number);
                break;
            case "ppc.motionSensitivity":
                motionSensitivity = number;
                listener.motionSensitivity(number, commandId);
                break;
            case "ppc.motionAlarm":
                motionActivatedAlarm = number;
                listener.motionActivatedAlarm(number, commandId);
                break;
            case "ppc.outputVolume":
                speakerVolume = number;
                listener.speakerVolume(number, commandId);
                break;
            case "ppc.warningText":
                privacyWarningText = value;
                listener.privacyText(value);
                break;
            case "recordStatus":
                recordStreamStatus = number;
                listener.recordStreamStatus(number);
                break;
            case "cameraName":
                cameraName = value;
                listener.cameraName(value);
                break;
            case "viewerCount":
                listener.viewerCount(number);
                break;
            case "pingPong":
                listener.pingPong(number);
                break;
            case "cameraConnectedStatus":
                listener.cameraConnectedStatus(number);
                break;
            case "robotConnected":
                robotConnectionStatus = number;
                listener.robotConnection(number);
                break;
            case "vantageSequence":
                vantageSequence = value == null ? "" : value;
                listener.robotVantageSequence(vantageSequence, commandId);
                break;
            case "timeZoneId":
                listener.timeZone(value);
                break;
            case "version":
                listener.version(value);
                break;
            case "batteryCharging":
                listener.charging(number);
                break;
            case "errorCode":
                listener.errorCode(number);
                break;
            default:
                listener.throwAway(name, commandId);
                break;
        }
    }

    public int getStreamMode() {
        return streamMode;
    }

    public void setStreamMode(int streamMode) {
        this.streamMode = streamMode;
    }

    public int getStreamStatus() {
        return streamStatus;
    }

    public void setStreamStatus(int streamStatus) {
        this.streamStatus = streamStatus;
    }

    public void setRecordStreamStatus(int recordStreamStatus) {
        this.recordStreamStatus = recordStreamStatus;
    }

    public int getSelectedCamera() {
        return selectedCamera;
    }

    public void setSelectedCamera(int selectedCamera) {
        this.selectedCamera = selectedCamera;
    }

    public int getFlashOn() {
        return flashOn;
    }

    public void setFlashOn(int flashOn) {
        this.flashOn = flashOn;
    }

    public int getMotionStatus() {
        return motionStatus;
    }

    public void setMotionStatus(int motionStatus) {
        this.motionStatus = motionStatus;
    }

    public int getMotionCountDownTime() {
        return motionCountDownTime;
    }

    public void setMotionCountDownTime(int motionCountDownTime) {
        this.motionCountDownTime = motionCountDownTime;
    }

    public int getMotionActivatedAlarm() {
        return motionActivatedAlarm;
    }

    public void setMotionActivatedAlarm(int motionActivatedAlarm) {
        this.motionActivatedAlarm = motionActivatedAlarm;
    }

    public int getMotionSensitivity() {
        return motionSensitivity;
    }

    public void setMotionSensitivity(int motionSensitivity) {
        this.motionSensitivity = motionSensitivity;
    }

    public int getMotionRecordSeconds() {
        return motionRecordSeconds;
    }

    public void setMotionRecordSeconds(int motionRecordSeconds) {
        this.motionRecordSeconds = motionRecordSeconds;
    }

    public int getRapidMotionStatus() {
        return rapidMotionStatus;
    }

    public void setRapidMotionStatus(int rapidMotionStatus) {
        this.rapidMotionStatus = rapidMotionStatus;
    }

    public int getAlwaysRecordMaxStatus() {
        return alwaysRecordMaxStatus;
    }

    public void setAlwaysRecordMaxStatus(int alwaysRecordMaxStatus) {
        this.alwaysRecordMaxStatus = alwaysRecordMaxStatus;
    }

    public int getAudioStreaming() {
        return audioStreaming;
    }

    public void setAudioStreaming(int audioStreaming) {
        this.audioStreaming = audioStreaming;
    }

    public int getVideoStreaming() {
        return videoStreaming;
    }

    public void setVideoStreaming(int videoStreaming) {
        this.videoStreaming = videoStreaming;
    }

    public int getAudioDetectionStatus() {
        return audioDetectionStatus;
    }

    public void setAudioDetectionStatus(int audioDetectionStatus) {
        this.audioDetectionStatus = audioDetectionStatus;
    }

    public int getAccessCameraSettings() {
        return accessCameraSettings;
    }

    public void setAccessCameraSettings(int accessCameraSettings) {
        this.accessCameraSettings = accessCameraSettings;
    }

    public int getRobotConnectionStatus() {
        return robotConnectionStatus;
    }

    public void setRobotConnectionStatus(int robotConnectionStatus) {
        this.robotConnectionStatus = robotConnectionStatus;
    }

    public int getTwitterWarningStatus() {
        return twitterWarningStatus;
    }

    public void setTwitterWarningStatus(int twitterWarningStatus) {
        this.twitterWarningStatus = twitterWarningStatus;
    }

    public int getTwitterStatus() {
        return twitterStatus;
    }

    public void setTwitterStatus(int twitterStatus) {
        this.twitterStatus = twitterStatus;
    }

    public int getTwitterAutoShare() {
        return twitterAutoShare;
    }

    public void setTwitterAutoShare(int twitterAutoShare) {
        this.twitterAutoShare = twitterAutoShare;
    }

    public int getTwitterWebViewStatus() {
        return twitterWebViewStatus;
    }

    public void setTwitterDescription(String twitterDescription) {
        this.twitterDescription = twitterDescription;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public void setPrivacyWarningText(String privacyWarningText) {
        this.privacyWarningText = privacyWarningText;
    }

    /**
     * 1 while the camera has been asked for all its parameters.
     */
    public void setRequestAllParam(int requestAllParam) {
        this.requestAllParam = requestAllParam;
    }

    public boolean isRequestAllParam() {
        return requestAllParam == 1;
    }

    public int getRequestAllParamCount() {
        return requestAllParamCount;
    }

    public void incrementRequestAllParamCount() {
        requestAllParamCount++;
    }

    public void resetRequestAllParamCount() {
        requestAllParamCount = 0;
    }

    // ----------------------------------------------------------------------
    // VANTAGE POINTS
    // ----------------------------------------------------------------------

    public String getVantageSequence() {
        return vantageSequence;
    }

    private List<String> sequence() {
        List<String> indexes = new ArrayList<String>();
        if (vantageSequence.length() > 0 && !"-1".equals(vantageSequence)) {
            indexes.addAll(Arrays.asList(vantageSequence.split(",")));
        }
        return indexes;
    }

    private void setSequence(List<String> indexes) {
        StringBuilder joined = new StringBuilder();
        for (String index : indexes) {
            joined.append(joined.length() > 0 ? "," : "").append(index);
        }
        vantageSequence = joined.toString();
    }

    /**
     * The vantage point at that position of the sequence.
     */
    public int getVantageSequenceAtIndex(int position) {
        return Integer.parseInt(sequence().get(position));
    }

    public void addIndexToVantageSequence(int index) {
        List<String> indexes = sequence();
        indexes.add(Integer.toString(index));
        setSequence(indexes);
    }

    public void removeIndexFromVantageSequence(int index) {
        List<String> indexes = sequence();
        indexes.remove(Integer.toString(index));
        setSequence(indexes);
        vantagePoints.get(index).reset();
    }

    /**
     * Swaps the vantage points at two positions of the sequence.
     */
    public void swapVantageSequence(String source, String target) {
        List<String> indexes = sequence();
        int from = Integer.parseInt(source);
        int to = Integer.parseInt(target);
        String moved = indexes.get(from);
        indexes.set(from, indexes.get(to));
        indexes.set(to, moved);
        setSequence(indexes);
    }

    /**
     * The first vantage point not in the sequence, or -1 when all are.
     */
    public int getFirstAvailableIndex() {
        List<String> indexes = sequence();
        for (int i = 0; i < VANTAGE_POINTS; i++) {
            if (!indexes.contains(Integer.toString(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The vantage point being set up (counted from 1, 0 for none) and whether it is being set up.
     */
    public void setVantageConfigurationStatus(int status, boolean configuring) {
        this.vantageConfigurationStatus = status;
        this.vantageConfiguring = configuring;
    }

    public void setVantagePointName(int index, String name) {
        vantagePoints.get(index).setName(name);
    }

    public void setVantagePointTimer(int index, int seconds) {
        vantagePoints.get(index).setTimerSeconds(seconds);
    }

    public PtzPreset getVantagePointAtIndex(int index) {
        return vantagePoints.get(index);
    }

    public List<PtzPreset> getVantagePointLocations() {
        return vantagePoints;
    }
}
