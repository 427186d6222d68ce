package com.ixrovik.virtuoso.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's stored settings, kept in one SharedPreferences file. Each datum has one getter and
 * one setter. Per-user values carry the user id in their key, and the generic getString/putString,
 * getInt/putInt, getBoolean/putBoolean and isFlagSet/setFlag pairs store values under the key the
 * caller passes.
 */
public class AppSettings {

	private static final String SERVER_URL = "serverUrl";
	private static final String PRESTO_SERVER = "prestoServer";
	private static final String API_KEY = "apiKey";
	private static final String TEMP_KEY = "tempKey";
	private static final String DEVELOPER_MODE = "developerMode";
	private static final String DEVELOPER_MODE_MESSAGE_SHOWN = "developerModeMessageShown";

	private static final String USER_ID = "userId";
	private static final String USER_EMAIL = "userEmail";
	private static final String USER_PASSWORD = "userPassword";
	private static final String USER_FIRST_NAME = "userFirstName";
	private static final String USER_LAST_NAME = "userLastName";
	private static final String PASSWORD_UPDATED = "passwordUpdated";
	private static final String LOGGED_IN = "loggedIn";
	private static final String LOGGED_OUT = "loggedOut";
	private static final String LOGIN_VALID = "loginValid";
	private static final String AUTO_LOGIN = "autoLogin";
	private static final String REMEMBER_PASSWORD = "rememberPassword";
	private static final String TOKEN_VALID = "tokenValid";
	private static final String SESSION_ACTIVE = "sessionActive";
	private static final String SESSION_EXPIRED = "sessionExpired";
	private static final String SERVICE_ACTIVE = "serviceActive";
	private static final String SYNC_ACTIVE = "syncActive";
	private static final String PUSH_REGISTERED = "pushRegistered";
	private static final String INTRO_SHOWN = "introShown";

	private static final String AUTH_TOKEN = "authToken";
	private static final String DEVICE_ID = "deviceId::";
	private static final String DEVICE_REGISTERED = "deviceRegistered";
	private static final String DEVICE_NAME = "deviceName";
	private static final String DEVICE_NAME_SET_BY_USER = "deviceNameSetByUser";
	private static final String DEVICE_IO_HOST = "deviceIoHost";
	private static final String DEVICE_IO_PORT = "deviceIoPort";
	private static final String DEVICE_IO_SSL = "deviceIoSsl";
	private static final String POLLING_ENABLED = "pollingEnabled";

	private static final String TIME_FORMAT = "timeFormat::";
	private static final String BADGE_COUNT = "badgeCount::";
	private static final String GEOFENCING_ENABLED = "geofencingEnabled::";
	private static final String PERMISSION_ALLOWED = "permissionAllowed::";
	private static final String LATITUDE = "latitude::";
	private static final String LONGITUDE = "longitude::";
	private static final String LOCATION_ID = "locationId";

	private static final String REMOTE_CONTROL_HOME = "remoteControlHome";
	private static final String STATE_LOSS_ALLOWED = "stateLossAllowed";
	private static final String PRESENCE_ACTIVITY_RUNNING = "presenceActivityRunning";
	private static final String PRESENCE_MODE_CHOSEN = "presenceModeChosen";
	private static final String DEFAULT_PARAMETERS_SET = "defaultParametersSet";
	private static final String ALERT_PENDING = "alertPending";
	private static final String FINISH_REQUESTED = "finishRequested";
	private static final String LINT_ALERT_SETUP_PENDING = "lintAlertSetupPending";

	private static final String OOBE_STEP = "oobeStep";
	private static final String IDENTITY_ENABLED = "identityEnabled";
	private static final String KEYPAD_LAST_ENTERED_TIME = "keypadLastEnteredTime";
	private static final String MONITOR_CONFIGURED = "monitorConfigured";
	private static final String NUMERIC_CODE = "numericCode";
	private static final String DURESS_CODE = "duressCode";
	private static final String ADD_CALL_CENTER_CONTACT_NEEDED = "addCallCenterContactNeeded";

	private static final String LOCAL_CAMERA_ACTIVE = "localCameraActive";
	private static final String LOCAL_CAMERA_NAME = "localCameraName";
	private static final String CAMERA_RESTART_REQUESTED = "cameraRestartRequested";
	private static final String CAMERA_SCAN_STARTED = "cameraScanStarted";
	private static final String CAMERA_AVAILABLE = "cameraAvailable";
	private static final String LAST_DEVICE_ID = "lastDeviceId";
	private static final String LAST_DEVICE_DESC = "lastDeviceDesc";
	private static final String LAST_DEVICE_TYPE = "lastDeviceType";
	private static final String DEVICE_PENDING = "devicePending";
	private static final String VIEWER_OPEN = "viewerOpen";
	private static final String STREAMING_OPEN = "streamingOpen";
	private static final String VIEWER_MODE = "viewerMode";
	private static final String AUTO_REPLAY_DISABLED = "autoReplayDisabled";
	private static final String VIDEO_COUNT = "videoCount";

	private static final String SCENARIO_INDEX = "scenarioIndex::";
	private static final String DEVICE_FIRMWARE = "deviceFirmware::";
	private static final String PARAMETER_TIME_STAMP = "parameterTimeStamp::";
	private static final String IGNORED_DEVICE = "ignoredDevice::";
	private static final String DEFAULT_DATE_TIME = "defaultDateTime";
	private static final String LAST_REFRESH_TIME = "lastRefreshTime";
	private static final String SILENT_UPDATE = "silentUpdate";
	private static final String REFRESH_PENDING = "refreshPending";
	private static final String NETWORKING = "networking";
	private static final String DEVICE_ADDED = "deviceAdded";
	private static final String STORED_REGION_CODE = "storedRegionCode";
	private static final String REMOTE_DEVICE_PAGES = "remoteDevicePages";
	private static final String SHOW_DEVICE_USAGE = "showDeviceUsage";

	private static final String USER_CURRENCY_CODE = "userCurrencyCode";
	private static final String CURRENCY_COUNTRY = "currencyCountry";
	private static final String ELECTRIC_RATE = "electricRate";

	private static final String SHOW_HELP_OVERLAY = "showHelpOverlay";
	private static final String SHOW_MODES_HELP_OVERLAY = "showModesHelpOverlay";
	private static final String SHOW_DASHBOARD_OVERLAY = "showDashboardOverlay";
	private static final String SHOW_DEVICES_OVERLAY = "showDevicesOverlay";
	private static final String SHOW_CAMERA_OVERLAY = "showCameraOverlay";
	private static final String SHOW_RULES_OVERLAY = "showRulesOverlay";
	private static final String SHOW_SETTINGS_OVERLAY = "showSettingsOverlay";
	private static final String OVERLAYS_COMPLETED = "overlaysCompleted";

	private final SharedPreferences prefs;

	public AppSettings(Context context, String prefsName) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	private String getStringValue(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	private void setStringValue(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	private boolean getBooleanValue(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	private void setBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private int getIntValue(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	private void setIntValue(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private long getLongValue(String key) {
		return prefs.getLong(key, 0L);
	}

	private void setLongValue(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	// ----- values stored under the caller's key -----

	public String getString(String key) {
		return getStringValue(key, null);
	}

	public void putString(String value, String key) {
		setStringValue(key, value);
	}

	public int getInt(String key) {
		return getIntValue(key, 0);
	}

	public void putInt(int value, String key) {
		setIntValue(key, value);
	}

	/**
	 * True until the key is first written, so a one-time overlay shows until it is switched off.
	 */
	public boolean getBoolean(String key) {
		return getBooleanValue(key, true);
	}

	public void putBoolean(String key, boolean value) {
		setBooleanValue(key, value);
	}

	/**
	 * False until the key is first written.
	 */
	public boolean isFlagSet(String key) {
		return getBooleanValue(key, false);
	}

	public void setFlag(boolean value, String key) {
		setBooleanValue(key, value);
	}

	public Set<String> getKeys() {
		return prefs.getAll().keySet();
	}

	// ----- server -----

	public String getServerUrl() {
		return getStringValue(SERVER_URL, null);
	}

	public void setServerUrl(String serverUrl) {
		setStringValue(SERVER_URL, serverUrl);
	}

	public boolean isUsingPrestoServer() {
		return getBooleanValue(PRESTO_SERVER, false);
	}

	public String getApiKey() {
		return getStringValue(API_KEY, null);
	}

	public void setApiKey(String apiKey) {
		setStringValue(API_KEY, apiKey);
	}

	public String getTempKey() {
		return getStringValue(TEMP_KEY, null);
	}

	public void setTempKey(String tempKey) {
		setStringValue(TEMP_KEY, tempKey);
	}

	public boolean isDeveloperMode() {
		return getBooleanValue(DEVELOPER_MODE, false);
	}

	public void setDeveloperMode(boolean developerMode) {
		setBooleanValue(DEVELOPER_MODE, developerMode);
	}

	public boolean isDeveloperModeMessageShown() {
		return getBooleanValue(DEVELOPER_MODE_MESSAGE_SHOWN, false);
	}

	public void setDeveloperModeMessageShown(boolean shown) {
		setBooleanValue(DEVELOPER_MODE_MESSAGE_SHOWN, shown);
	}

	// ----- account -----

	public String getUserId() {
		return getStringValue(USER_ID, null);
	}

	public void setUserId(String userId) {
		setStringValue(USER_ID, userId);
	}

	public String getUserEmail() {
		return getStringValue(USER_EMAIL, null);
	}

	public void setUserEmail(String email) {
		setStringValue(USER_EMAIL, email);
	}

	public String getUserPassword() {
		return getStringValue(USER_PASSWORD, null);
	}

	public void setUserPassword(String password) {
		setStringValue(USER_PASSWORD, password);
	}

	public String getUserFirstName() {
		return getStringValue(USER_FIRST_NAME, null);
	}

	public void setUserFirstName(String firstName) {
		setStringValue(USER_FIRST_NAME, firstName);
	}

	public String getUserLastName() {
		return getStringValue(USER_LAST_NAME, null);
	}

	public void setUserLastName(String lastName) {
		setStringValue(USER_LAST_NAME, lastName);
	}

	public void setPasswordUpdated(boolean updated) {
		setBooleanValue(PASSWORD_UPDATED, updated);
	}

	public boolean isLoggedIn() {
		return getBooleanValue(LOGGED_IN, false);
	}

	public void setLoggedIn(boolean loggedIn) {
		setBooleanValue(LOGGED_IN, loggedIn);
	}

	public void setLoggedOut(boolean loggedOut) {
		setBooleanValue(LOGGED_OUT, loggedOut);
	}

	public void setLoginValid(boolean valid) {
		setBooleanValue(LOGIN_VALID, valid);
	}

	public void setAutoLogin(boolean autoLogin) {
		setBooleanValue(AUTO_LOGIN, autoLogin);
	}

	public void setRememberPassword(boolean remember) {
		setBooleanValue(REMEMBER_PASSWORD, remember);
	}

	public void setTokenValid(boolean valid) {
		setBooleanValue(TOKEN_VALID, valid);
	}

	public void setSessionActive(boolean active) {
		setBooleanValue(SESSION_ACTIVE, active);
	}

	public void setSessionExpired(boolean expired) {
		setBooleanValue(SESSION_EXPIRED, expired);
	}

	public void setServiceActive(boolean active) {
		setBooleanValue(SERVICE_ACTIVE, active);
	}

	public void setSyncActive(boolean active) {
		setBooleanValue(SYNC_ACTIVE, active);
	}

	public void setPushRegistered(boolean registered) {
		setBooleanValue(PUSH_REGISTERED, registered);
	}

	public void setIntroShown(boolean shown) {
		setBooleanValue(INTRO_SHOWN, shown);
	}

	// ----- this device -----

	public String getAuthToken() {
		return getStringValue(AUTH_TOKEN, null);
	}

	public void setAuthToken(String authToken) {
		setStringValue(AUTH_TOKEN, authToken);
	}

	/**
	 * This phone's device id as registered for the given user ("uuid::userId").
	 */
	public String getDeviceId(String userId) {
		return getStringValue(DEVICE_ID + userId, null);
	}

	public void setDeviceId(String userId, String deviceId) {
		setStringValue(DEVICE_ID + userId, deviceId);
	}

	public boolean isDeviceRegistered() {
		return getBooleanValue(DEVICE_REGISTERED, false);
	}

	public void setDeviceRegistered(boolean registered) {
		setBooleanValue(DEVICE_REGISTERED, registered);
	}

	public String getDeviceName() {
		return getStringValue(DEVICE_NAME, null);
	}

	public boolean isDeviceNameSetByUser() {
		return getBooleanValue(DEVICE_NAME_SET_BY_USER, false);
	}

	public String getDeviceIoHost() {
		return getStringValue(DEVICE_IO_HOST, null);
	}

	public void setDeviceIoHost(String host) {
		setStringValue(DEVICE_IO_HOST, host);
	}

	public String getDeviceIoPort() {
		return getStringValue(DEVICE_IO_PORT, null);
	}

	public void setDeviceIoPort(String port) {
		setStringValue(DEVICE_IO_PORT, port);
	}

	public void setDeviceIoSsl(String ssl) {
		setStringValue(DEVICE_IO_SSL, ssl);
	}

	public boolean isPollingEnabled() {
		return getBooleanValue(POLLING_ENABLED, true);
	}

	// ----- per-user values -----

	/**
	 * "12" or "24"; "12" until the user picks one.
	 */
	public String getTimeFormat(String userId) {
		return getStringValue(TIME_FORMAT + userId, "12");
	}

	public void setTimeFormat(String userId, String timeFormat) {
		setStringValue(TIME_FORMAT + userId, timeFormat);
	}

	public int getBadgeCount(String type, String userId) {
		return getIntValue(BADGE_COUNT + type + "::" + userId, 0);
	}

	public void setBadgeCount(String type, int count, String userId) {
		setIntValue(BADGE_COUNT + type + "::" + userId, count);
	}

	public boolean isGeofencingEnabled(String userId) {
		return getBooleanValue(GEOFENCING_ENABLED + userId, false);
	}

	public void setGeofencingEnabled(String userId, boolean enabled) {
		setBooleanValue(GEOFENCING_ENABLED + userId, enabled);
	}

	public boolean isPermissionAllowed(String userId, String permission) {
		return getBooleanValue(PERMISSION_ALLOWED + permission + "::" + userId, false);
	}

	public void setPermissionAllowed(String userId, String permission, boolean allowed) {
		setBooleanValue(PERMISSION_ALLOWED + permission + "::" + userId, allowed);
	}

	public void setLatitude(String userId, double latitude) {
		setStringValue(LATITUDE + userId, Double.toString(latitude));
	}

	public void setLongitude(String userId, double longitude) {
		setStringValue(LONGITUDE + userId, Double.toString(longitude));
	}

	/**
	 * 0.0 when not set.
	 */
	public double getLatitude(String userId) {
		return Double.parseDouble(getStringValue(LATITUDE + userId, "0.0"));
	}

	public double getLongitude(String userId) {
		return Double.parseDouble(getStringValue(LONGITUDE + userId, "0.0"));
	}

	public String getLocationId() {
		return getStringValue(LOCATION_ID, null);
	}

	// ----- screens -----

	public boolean isRemoteControlHome() {
		return getBooleanValue(REMOTE_CONTROL_HOME, false);
	}

	public boolean isStateLossAllowed() {
		return getBooleanValue(STATE_LOSS_ALLOWED, false);
	}

	public boolean isPresenceActivityRunning() {
		return getBooleanValue(PRESENCE_ACTIVITY_RUNNING, false);
	}

	public void setPresenceModeChosen(boolean chosen) {
		setBooleanValue(PRESENCE_MODE_CHOSEN, chosen);
	}

	public void setDefaultParametersSet(boolean set) {
		setBooleanValue(DEFAULT_PARAMETERS_SET, set);
	}

	public void setAlertPending(boolean pending) {
		setBooleanValue(ALERT_PENDING, pending);
	}

	public boolean isFinishRequested() {
		return getBooleanValue(FINISH_REQUESTED, false);
	}

	public boolean isLintAlertSetupPending() {
		return getBooleanValue(LINT_ALERT_SETUP_PENDING, false);
	}

	public void setLintAlertSetupPending(boolean pending) {
		setBooleanValue(LINT_ALERT_SETUP_PENDING, pending);
	}

	// ----- monitoring setup and keypad -----

	/**
	 * The monitoring setup step (the user's "user-proSecurity.OOBEMarker" property).
	 */
	public int getOobeStep() {
		return getIntValue(OOBE_STEP, 0);
	}

	public void setOobeStep(int step) {
		setIntValue(OOBE_STEP, step);
	}

	public boolean isIdentityEnabled() {
		return getBooleanValue(IDENTITY_ENABLED, false);
	}

	public void setIdentityEnabled(boolean enabled) {
		setBooleanValue(IDENTITY_ENABLED, enabled);
	}

	public long getKeypadLastEnteredTime() {
		return getLongValue(KEYPAD_LAST_ENTERED_TIME);
	}

	public boolean isMonitorConfigured() {
		return getBooleanValue(MONITOR_CONFIGURED, false);
	}

	public String getNumericCode() {
		return getStringValue(NUMERIC_CODE, null);
	}

	public void setNumericCode(String code) {
		setStringValue(NUMERIC_CODE, code);
	}

	public String getDuressCode() {
		return getStringValue(DURESS_CODE, null);
	}

	public void setDuressCode(String code) {
		setStringValue(DURESS_CODE, code);
	}

	public boolean isAddCallCenterContactNeeded() {
		return getBooleanValue(ADD_CALL_CENTER_CONTACT_NEEDED, false);
	}

	public void setAddCallCenterContactNeeded(boolean needed) {
		setBooleanValue(ADD_CALL_CENTER_CONTACT_NEEDED, needed);
	}

	// ----- cameras -----

	public boolean isLocalCameraActive() {
		return getBooleanValue(LOCAL_CAMERA_ACTIVE, false);
	}

	public void setLocalCameraActive(boolean active) {
		setBooleanValue(LOCAL_CAMERA_ACTIVE, active);
	}

	/**
	 * Never null; empty until a name is stored.
	 */
	public String getLocalCameraName() {
		return getStringValue(LOCAL_CAMERA_NAME, "");
	}

	public void setLocalCameraName(String name) {
		setStringValue(LOCAL_CAMERA_NAME, name);
	}

	public boolean isCameraRestartRequested() {
		return getBooleanValue(CAMERA_RESTART_REQUESTED, false);
	}

	public void setCameraScanStarted(boolean started) {
		setBooleanValue(CAMERA_SCAN_STARTED, started);
	}

	public void setCameraAvailable(boolean available) {
		setBooleanValue(CAMERA_AVAILABLE, available);
	}

	/**
	 * The camera the user last chose to view.
	 */
	public String getLastDeviceId() {
		return getStringValue(LAST_DEVICE_ID, null);
	}

	public void setLastDeviceId(String deviceId) {
		setStringValue(LAST_DEVICE_ID, deviceId);
	}

	public String getLastDeviceDesc() {
		return getStringValue(LAST_DEVICE_DESC, null);
	}

	public void setLastDeviceDesc(String desc) {
		setStringValue(LAST_DEVICE_DESC, desc);
	}

	public int getLastDeviceType() {
		return getIntValue(LAST_DEVICE_TYPE, 0);
	}

	public void setLastDeviceType(int type) {
		setIntValue(LAST_DEVICE_TYPE, type);
	}

	public boolean isDevicePending() {
		return getBooleanValue(DEVICE_PENDING, false);
	}

	public void setDevicePending(boolean pending) {
		setBooleanValue(DEVICE_PENDING, pending);
	}

	public void setViewerOpen(boolean open) {
		setBooleanValue(VIEWER_OPEN, open);
	}

	public void setStreamingOpen(boolean open) {
		setBooleanValue(STREAMING_OPEN, open);
	}

	public void setViewerMode(int mode) {
		setIntValue(VIEWER_MODE, mode);
	}

	public boolean isAutoReplayDisabled() {
		return getBooleanValue(AUTO_REPLAY_DISABLED, false);
	}

	public void setAutoReplayDisabled(boolean disabled) {
		setBooleanValue(AUTO_REPLAY_DISABLED, disabled);
	}

	public int getVideoCount() {
		return getIntValue(VIDEO_COUNT, 0);
	}

	/**
	 * Counts one more uploaded video.
	 */
	public void onVideoUploaded() {
		setIntValue(VIDEO_COUNT, getVideoCount() + 1);
	}

	// ----- devices -----

	/**
	 * -1 while no scenario is stored for the device.
	 */
	public int getScenarioIndex(String deviceId) {
		return getIntValue(SCENARIO_INDEX + deviceId, -1);
	}

	public void setScenarioIndex(String deviceId, int index) {
		setIntValue(SCENARIO_INDEX + deviceId, index);
	}

	public String getDeviceFirmware(String deviceId) {
		return getStringValue(DEVICE_FIRMWARE + deviceId, null);
	}

	public void setDeviceFirmware(String deviceId, String firmware) {
		setStringValue(DEVICE_FIRMWARE + deviceId, firmware);
	}

	public String getParameterTimeStamp(String parameterName) {
		return getStringValue(PARAMETER_TIME_STAMP + parameterName, null);
	}

	public void ignoreDevice(String deviceId) {
		setBooleanValue(IGNORED_DEVICE + deviceId, true);
	}

	public long getDefaultDateTime() {
		return getLongValue(DEFAULT_DATE_TIME);
	}

	public void setDefaultDateTime(long dateTime) {
		setLongValue(DEFAULT_DATE_TIME, dateTime);
	}

	public long getLastRefreshTime() {
		return getLongValue(LAST_REFRESH_TIME);
	}

	public void setSilentUpdateFlag(boolean silentUpdate) {
		setBooleanValue(SILENT_UPDATE, silentUpdate);
	}

	public void setRefreshPending(boolean pending) {
		setBooleanValue(REFRESH_PENDING, pending);
	}

	public void setNetworking(boolean networking) {
		setBooleanValue(NETWORKING, networking);
	}

	public void setDeviceAdded(boolean added) {
		setBooleanValue(DEVICE_ADDED, added);
	}

	public String getStoredRegionCode() {
		return getStringValue(STORED_REGION_CODE, null);
	}

	public boolean useRemoteDevicePages() {
		return getBooleanValue(REMOTE_DEVICE_PAGES, false);
	}

	public void setShowDeviceUsage(boolean show) {
		setBooleanValue(SHOW_DEVICE_USAGE, show);
	}

	// ----- currency and billing -----

	public String getUserCurrencyCode() {
		return getStringValue(USER_CURRENCY_CODE, null);
	}

	public void setUserCurrencyCode(String currencyCode) {
		setStringValue(USER_CURRENCY_CODE, currencyCode);
	}

	/**
	 * The country tables are stored under the key the caller passes (index + "symbol", "code" or
	 * "name"), in the same key space as putString.
	 */
	public String getCurrencySymbol(String key) {
		return getStringValue(key, null);
	}

	public String getCurrencyCode(String key) {
		return getStringValue(key, null);
	}

	public String getCountryName(String key) {
		return getStringValue(key, null);
	}

	public void setCurrencyCountry(String country) {
		setStringValue(CURRENCY_COUNTRY, country);
	}

	public void setElectricRate(String electricRate) {
		setStringValue(ELECTRIC_RATE, electricRate);
	}

	// ----- help overlays (true: show it on the next visit) -----

	public boolean shouldShowHelpOverlay() {
		return getBooleanValue(SHOW_HELP_OVERLAY, true);
	}

	public void setShowHelpOverlay(boolean show) {
		setBooleanValue(SHOW_HELP_OVERLAY, show);
	}

	public boolean shouldShowModesHelpOverlay() {
		return getBooleanValue(SHOW_MODES_HELP_OVERLAY, true);
	}

	public void setShowModesHelpOverlay(boolean show) {
		setBooleanValue(SHOW_MODES_HELP_OVERLAY, show);
	}

	public void setShowDashboardOverlay(boolean show) {
		setBooleanValue(SHOW_DASHBOARD_OVERLAY, show);
	}

	public void setShowDevicesOverlay(boolean show) {
		setBooleanValue(SHOW_DEVICES_OVERLAY, show);
	}

	public void setShowCameraOverlay(boolean show) {
		setBooleanValue(SHOW_CAMERA_OVERLAY, show);
	}

	public void setShowRulesOverlay(boolean show) {
		setBooleanValue(SHOW_RULES_OVERLAY, show);
	}

	public void setShowSettingsOverlay(boolean show) {
		setBooleanValue(SHOW_SETTINGS_OVERLAY, show);
	}

	public void setOverlaysCompleted(boolean completed) {
		setBooleanValue(OVERLAYS_COMPLETED, completed);
	}
}
