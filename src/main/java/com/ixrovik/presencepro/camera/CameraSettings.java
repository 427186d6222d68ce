/*
 * Keeps the camera's settings in plain int and String fields, filled either with built-in defaults
 * by applyDefaults or from the shared preference store by loadFromPreferences. getDeviceParameters
 * reports them as a list of name/value JSON objects. applyDefaults sets the fields and also writes
 * preference entries under most of the keys that loadFromPreferences later reads. Per-device keys
 * are built by joining the device id from AppUtils with a fixed text. Both loaders read the static
 * PPApp.appSettings and PPApp.appContext, so those must be set before either is called.
 */
package com.ixrovik.presencepro.camera;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The no-argument constructor does no work, so until a loader runs every field holds its Java
 * default (0 or null), except batteryLevel.
 */
public class CameraSettings {
	/**
	 * Log tag for the parameter dump written by getDeviceParameters.
	 */
	private static final String TAG = CameraSettings.class.getSimpleName();
	/**
	 * Each int travels through getInt/putInt on the preference store and leaves through
	 * getDeviceParameters as a decimal string, so 1 becomes "1"; motionStatus is stored under the
	 * key motionStatusParam but reported as motionStatus.
	 */
	private int accessCameraSettings, audioStreaming, videoStreaming, rapidMotionStatus, motionStatus,
			audioDetectionStatus, selectedCamera, recordSeconds,
			motionSensitivity, twitterAutoShare, twitterStatus;
	private String twitterDescription;
    /**
     * batteryLevel starts at 100 and no method of this class changes it, so getDeviceParameters
     * always reports "100".
     */
    private int batteryLevel=100, warningStatus, motionCountDownTime, blackoutScreenOn;
	private String warningText;
	/**
	 * streamStatus has only a getter here, so it keeps the value 0 and is reported as "0" under
	 * ppc.streamStatus.
	 */
	private int recordFullDuration, flashOn, streamStatus;
	private String deviceName;
	/**
	 * Holds a zone id string such as "UTC"; it is stored and loaded but getDeviceParameters does
	 * not report it.
	 */
	private String timeZoneId;
	/**
	 * Only read here, so it stays 0 and goes out as ppc.outputVolume "0".
	 */
	private int outputVolume;
	private int motionAlarm;
	/**
	 * Has a getter but no setter, so ppc.alarm is reported as "0".
	 */
	private int alarm;
	


	/**
	 * Sets the fields first and then writes the preference entries; the fields motionStatus,
	 * audioDetectionStatus, batteryLevel, streamStatus, outputVolume and alarm are not touched and
	 * keep their current values.
	 */
	public void applyDefaults() {
		// This name goes both into the field and into the per-device camera-name entry written
		// near the end.
		String deviceName = PPApp.appSettings.getDeviceName();
		// The device id is the prefix of the warning-text key and the suffix of the camera-name
		// key.
		String deviceId = AppUtils.getDeviceId(PPApp.appContext);
		
		setSelectedCamera(4);
		setFlashOn(0);
		setMotionCountDownTime(30);
		setMotionSensitivity(20);
		// 30 * 60 gives 1800; the same product is written to ppc.rapidMotionStatus below.
		setRapidMotionStatus(30 * 60);
		setRecordFullDuration(0);
		setRecordSeconds(30);
		setAudioStreaming(1);
		setVideoStreaming(1);
		setAccessCameraSettings(1);
		setDeviceName(deviceName);
		// TimeZone.getDefault().getID() returns the device's current zone id; the same call
		// supplies the timeZoneId entry below.
		setTimeZoneId(TimeZone.getDefault().getID());
		// A warning text stored for this device is kept; if none is stored, the default text from
		// the string resources is used instead.
		if(PPApp.appSettings.getString(deviceId + "ppc.warningText") == null)
			setWarningText(PPApp.appContext.getString(R.string.text_default_privacy_warning_text));
		else
			setWarningText(PPApp.appSettings.getString(deviceId + "ppc.warningText"));

		setWarningStatus(0);
		setTwitterStatus(0);
		setTwitterAutoShare(0);
		setTwitterDescription("Checkout video on my Android ");
		setBlackoutScreenOn(0);
		setMotionAlarm(0);

		// In each putInt and putString call the value comes first and the key second.
		PPApp.appSettings.putInt(1, "selectedCamera");
		PPApp.appSettings.putInt(-1, "ppc.flashOn");
		PPApp.appSettings.putInt(30, "ppc.motionCountDownTime");
		PPApp.appSettings.putInt(20, "ppc.motionSensitivity");
		PPApp.appSettings.putInt(30 * 60, "ppc.rapidMotionStatus");
		PPApp.appSettings.putInt(30, "ppc.recordSeconds");
		PPApp.appSettings.putInt(1, "audioStreaming");
		PPApp.appSettings.putInt(1, "videoStreaming");
		PPApp.appSettings.putInt(1, "accessCameraSettings");
		PPApp.appSettings.putString("This camera is being viewed remotely", "ppc.warningText");
		PPApp.appSettings.putInt(0, "ppc.twitterStatus");
		PPApp.appSettings.putInt(0, "twitterAutoShare");
		PPApp.appSettings.putString("Checkout video on my Android ", "twitterDescription");
		PPApp.appSettings.putInt(0, "ppc.blackoutScreenOn");
		// motionStatusParam is the key that loadFromPreferences reads into the motionStatus field.
		PPApp.appSettings.putInt(0, "motionStatusParam");
		PPApp.appSettings.putInt(0, "ppc.warningStatus");
		// For a device id "abc" the key is "ppc.cameraName::abc"; loadFromPreferences reads it
		// back into deviceName.
		PPApp.appSettings.putString(deviceName, "ppc.cameraName::" + deviceId);
		PPApp.appSettings.putString(TimeZone.getDefault().getID(), "timeZoneId");
		PPApp.appSettings.putInt(0, "ppc.recordFullDuration");
		PPApp.appSettings.putInt(0, "ppc.motionAlarm");

		Logger.logDebug("CAMERA_OPTION", "Defaults SELECTED_CAMERA = -1");
		Logger.logDebug("CAMERA_OPTION", "Defaults SELECTED_CAMERA = 4");
	}

	/**
	 * Copies each stored entry into its field; entries that were never written come back as
	 * whatever appSettings returns for a missing key, so applyDefaults is what puts most of them
	 * in place.
	 */
	public void loadFromPreferences() {
		String deviceName = PPApp.appSettings.getDeviceName();
		String deviceId = AppUtils.getDeviceId(PPApp.appContext);
		
		setSelectedCamera(PPApp.appSettings.getInt("selectedCamera"));
		setFlashOn(PPApp.appSettings.getInt("ppc.flashOn"));
		setMotionCountDownTime(PPApp.appSettings
				.getInt("ppc.motionCountDownTime"));
		setMotionSensitivity(PPApp.appSettings
				.getInt("ppc.motionSensitivity"));
		setRapidMotionStatus(PPApp.appSettings
				.getInt("ppc.rapidMotionStatus"));
		setRecordSeconds(PPApp.appSettings.getInt("ppc.recordSeconds"));
		setAudioStreaming(PPApp.appSettings.getInt("audioStreaming"));
		setVideoStreaming(PPApp.appSettings.getInt("videoStreaming"));
		setAccessCameraSettings(PPApp.appSettings.getInt("accessCameraSettings"));
		// This name is temporary: the per-device camera name read further down replaces it.
		setDeviceName(deviceName);

		// Same fallback as in applyDefaults: the per-device stored text if present, else the
		// resource string.
		if(PPApp.appSettings.getString(deviceId + "ppc.warningText") == null)
			setWarningText(PPApp.appContext.getString(R.string.text_default_privacy_warning_text));
		else
			setWarningText(PPApp.appSettings.getString(deviceId + "ppc.warningText"));
		setWarningStatus(0);

		setTwitterStatus(PPApp.appSettings.getInt("ppc.twitterStatus"));
		setTwitterAutoShare(PPApp.appSettings
				.getInt("twitterAutoShare"));
		// Replaces the 0 set just above with the stored warning status.
		setWarningStatus(PPApp.appSettings
				.getInt("ppc.warningStatus"));
		
		setTwitterDescription(PPApp.appSettings
				.getString("twitterDescription"));
		setMotionStatus(PPApp.appSettings.getInt("motionStatusParam"));
		// The name stored under ppc.cameraName:: plus the device id wins over the one set from
		// getDeviceName above.
		setDeviceName(PPApp.appSettings.getString("ppc.cameraName::" + deviceId));
		setTimeZoneId(PPApp.appSettings.getString("timeZoneId"));
		setRecordFullDuration(PPApp.appSettings.getInt("ppc.recordFullDuration"));
		setMotionAlarm(PPApp.appSettings.getInt("ppc.motionAlarm"));
		setBlackoutScreenOn(PPApp.appSettings.getInt("ppc.blackoutScreenOn"));

		// These lines log the stored values read again from preferences, not the fields just set.
		Logger.logDebug("CAMERA_OPTION",
				"Previous SELECTED_CAMERA = "
						+ PPApp.appSettings.getInt("selectedCamera"));
		Logger.logDebug("CAMERA_OPTION",
				"Previous FLASH_ON = "
						+ PPApp.appSettings.getInt("ppc.flashOn"));
	}

	public CameraSettings() {
	}

	/**
	 * @return the accessCameraSettings
	 */
	public int getAccessCameraSettings() {
		return accessCameraSettings;
	}

	/**
	 * @param accessCameraSettings
	 *            the accessCameraSettings to set
	 */

	public void setAccessCameraSettings(int accessCameraSettings) {
		this.accessCameraSettings = accessCameraSettings;
	}

	/**
	 * @return the audioStreaming
	 */

	public int getAudioStreaming() {
		return audioStreaming;
	}

	/**
	 * @param audioStreaming
	 *            the audioStreaming to set
	 */

	public void setAudioStreaming(int audioStreaming) {
		this.audioStreaming = audioStreaming;
	}

	/**
	 * @return the videoStreaming
	 */

	public int getVideoStreaming() {
		return videoStreaming;
	}

	/**
	 * @param videoStreaming
	 *            the videoStreaming to set
	 */

	public void setVideoStreaming(int videoStreaming) {
		this.videoStreaming = videoStreaming;
	}

	/**
	 * @return the rapidMotionStatus
	 */

	public int getRapidMotionStatus() {
		return rapidMotionStatus;
	}

	/**
	 * @param rapidMotionStatus
	 *            the rapidMotionStatus to set
	 */

	public void setRapidMotionStatus(int rapidMotionStatus) {
		this.rapidMotionStatus = rapidMotionStatus;
	}

	/**
	 * @return the batteryLevel
	 */

	public int getBatteryLevel() {
		return batteryLevel;
	}

	/**
	 * @return the motionStatus
	 */

	public int getMotionStatus() {
		return motionStatus;
	}

	/**
	 * @return the audioDetectionStatus
	 */

	public int getAudioDetectionStatus() {
		return audioDetectionStatus;
	}

	/**
	 * @param motionStatus
	 *            the motionStatus to set
	 */

	public void setMotionStatus(int motionStatus) {
		this.motionStatus = motionStatus;
	}

	/**
	 * @return the selectedCamera
	 */

	public int getSelectedCamera() {
		return selectedCamera;
	}

	/**
	 * @param selectedCamera
	 *            the selectedCamera to set
	 */

	public void setSelectedCamera(int selectedCamera) {
		this.selectedCamera = selectedCamera;
	}

	/**
	 * @return the recordSeconds
	 */

	public int getRecordSeconds() {
		return recordSeconds;
	}

	/**
	 * @param recordSeconds
	 *            the recordSeconds to set
	 */

	public void setRecordSeconds(int recordSeconds) {
		this.recordSeconds = recordSeconds;
	}

	/**
	 * @return the motionSensitivity
	 */

	public int getMotionSensitivity() {
		return motionSensitivity;
	}

	/**
	 * @param motionSensitivity
	 *            the motionSensitivity to set
	 */

	public void setMotionSensitivity(int motionSensitivity) {
		this.motionSensitivity = motionSensitivity;
	}

	/**
	 * @return the version
	 */

	public String getVersion() {
		// Asks AppUtils for the app version on every call; nothing is cached in a field.
		return AppUtils.getAppVersion(PPApp.appContext);
	}

	/**
	 * @return the twitterAutoShare
	 */

	public int getTwitterAutoShare() {
		return twitterAutoShare;
	}

	/**
	 * @param twitterAutoShare
	 *            the twitterAutoShare to set
	 */

	public void setTwitterAutoShare(int twitterAutoShare) {
		this.twitterAutoShare = twitterAutoShare;
	}

	/**
	 * @param twitterStatus
	 *            the twitterStatus to set
	 */

	public void setTwitterStatus(int twitterStatus) {
		this.twitterStatus = twitterStatus;
	}

	/**
	 * @param twitterDescription
	 *            the twitterDescription to set
	 */

	public void setTwitterDescription(String twitterDescription) {
		this.twitterDescription = twitterDescription;
	}

	/**
	 * @return the warningStatus
	 */
	public int getWarningStatus() {
		return warningStatus;
	}

	/**
	 * @param twitterWarningStatus
	 *            the warningStatus to set
	 */
	public void setWarningStatus(int twitterWarningStatus) {
		this.warningStatus = twitterWarningStatus;
	}

	/**
	 * @return the motionCountDownTime
	 */

	public int getMotionCountDownTime() {
		return motionCountDownTime;
	}

	/**
	 * @param motionCountDownTime
	 *            the motionCountDownTime to set
	 */

	public void setMotionCountDownTime(int motionCountDownTime) {
		this.motionCountDownTime = motionCountDownTime;
	}

	/**
	 * @return the blackoutScreenOn
	 */

	public int getBlackoutScreenOn() {
		return blackoutScreenOn;
	}

	/**
	 * @param blackOutScreenOn
	 *            the blackoutScreenOn to set
	 */

	public void setBlackoutScreenOn(int blackOutScreenOn) {
		this.blackoutScreenOn = blackOutScreenOn;
	}

	/**
	 * @return the warningText
	 */
	public String getWarningText() {
		return warningText;
	}

	/**
	 * @param warningText
	 *            the warningText to set
	 */
	public void setWarningText(String warningText) {
		this.warningText = warningText;
	}

	/**
	 * @return the recordFullDuration
	 */
	public int getRecordFullDuration() {
		return recordFullDuration;
	}

	/**
	 * @param recordFullDuration
	 *            the recordFullDuration to set
	 */
	public void setRecordFullDuration(int recordFullDuration) {
		this.recordFullDuration = recordFullDuration;
	}

	/**
	 * @return the flashOn
	 */
	public int getFlashOn() {
		return flashOn;
	}

	/**
	 * @param flashOn
	 *            the flashOn to set
	 */
	public void setFlashOn(int flashOn) {
		this.flashOn = flashOn;
	}

	/**
	 * @return the streamStatus
	 */
	public int getStreamStatus() {
		return streamStatus;
	}

	

	/**
	 * @param timeZoneId
	 *            the timeZoneId to set
	 */
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	/**
	 * @return the outputVolume
	 */
	public int getOutputVolume() {
		return outputVolume;
	}

	public int getMotionAlarm() {
		return motionAlarm;
	}

	public void setMotionAlarm(int motionAlarm) {
		this.motionAlarm = motionAlarm;
	}
	
	public int getAlarm(){
		return alarm; 
	}

	/**
	 * @param deviceName the deviceName to set
	 */
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * For name "ppc.recordSeconds" and content "30" the result holds name = "ppc.recordSeconds"
	 * and value = "30"; every value is passed as a string.
	 */
	public static JSONObject toJsonParameter(String name, String content) throws JSONException {
		JSONObject m_deviceParameter = new JSONObject();
		m_deviceParameter.put("name", name);
		m_deviceParameter.put("value", content);
		return m_deviceParameter;
	}

	/**
	 * Builds 24 name/value objects in a fixed order, mostly named after their preference keys, and
	 * adds manufacturer and model from AppUtils rather than from fields.
	 */
	public Object[] getDeviceParameters() throws JSONException {
		List<JSONObject> deviceParameterList = new ArrayList<JSONObject>();
		deviceParameterList.add(toJsonParameter("selectedCamera", String.valueOf(getSelectedCamera())));
		deviceParameterList.add(toJsonParameter("ppc.streamStatus", String.valueOf(getStreamStatus())));
		deviceParameterList.add(toJsonParameter("ppc.flashOn", String.valueOf(getFlashOn())));
		deviceParameterList.add(toJsonParameter("audioStreaming", String.valueOf(getAudioStreaming())));
		deviceParameterList.add(toJsonParameter("videoStreaming", String.valueOf(getVideoStreaming())));
		deviceParameterList.add(toJsonParameter("motionStatus", String.valueOf(getMotionStatus())));
		deviceParameterList.add(toJsonParameter("audioDetectionStatus", String.valueOf(getAudioDetectionStatus())));
		deviceParameterList.add(toJsonParameter("ppc.rapidMotionStatus", String.valueOf(getRapidMotionStatus())));
		deviceParameterList.add(toJsonParameter("ppc.recordSeconds", String.valueOf(getRecordSeconds())));
		deviceParameterList.add(toJsonParameter("accessCameraSettings", String.valueOf(getAccessCameraSettings())));
		deviceParameterList.add(toJsonParameter("ppc.motionCountDownTime", String.valueOf(getMotionCountDownTime())));
		deviceParameterList.add(toJsonParameter("ppc.blackoutScreenOn", String.valueOf(getBlackoutScreenOn())));
		deviceParameterList.add(toJsonParameter("ppc.warningStatus", String.valueOf(getWarningStatus())));
		deviceParameterList.add(toJsonParameter("twitterAutoShare", String.valueOf(getTwitterAutoShare())));
		deviceParameterList.add(toJsonParameter("ppc.recordFullDuration", String.valueOf(getRecordFullDuration())));
		deviceParameterList.add(toJsonParameter("ppc.motionSensitivity", String.valueOf(getMotionSensitivity())));
		deviceParameterList.add(toJsonParameter("ppc.motionAlarm", String.valueOf(getMotionAlarm())));
		deviceParameterList.add(toJsonParameter("ppc.alarm", String.valueOf(getAlarm())));
		deviceParameterList.add(toJsonParameter("version", String.valueOf(getVersion())));
		deviceParameterList.add(toJsonParameter("batteryLevel", String.valueOf(getBatteryLevel())));
		deviceParameterList.add(toJsonParameter("manufacturer", String.valueOf(AppUtils.getManufacturer())));
		deviceParameterList.add(toJsonParameter("model", String.valueOf(AppUtils.getDeviceModel())));
		// String.valueOf turns a null warning text into the text "null" rather than failing.
		deviceParameterList.add(toJsonParameter("ppc.warningText", String.valueOf(getWarningText())));
		deviceParameterList.add(toJsonParameter("ppc.outputVolume", String.valueOf(getOutputVolume())));

		// The list's toString joins the JSON text of every element, so the whole parameter set
		// appears in one debug log line.
		String paramText = deviceParameterList.toString();
		Logger.logDebug(TAG, paramText);
		// The caller gets an Object[] whose elements are the JSONObjects built above.
		return deviceParameterList.toArray();
	}

}
