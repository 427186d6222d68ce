package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.IntentFilter;
import android.media.ToneGenerator;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.MotionParamsParser;
import com.ixrovik.virtuoso.settings.PtzPreset;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.PPDevicePropertyModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.models.PPUserAuthModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {
    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
    private final Handler messageHandler = new ResponseHandler(this);

    // Streaming variables
    private static String STREAMING_URL = "ws://streaming.example:8080/streaming/viewer";
    public PPStreamingInfo streamingInfo = null;

    /**
     * At most three slots are filled. A sequence "4,0,2" shows preset 4 in slot 1, preset 0 in
     * slot 2 and preset 2 in slot 3. Further entries are still counted but not shown.
     */
    public void refreshVantageSlots() {

        // All slots are hidden first so slots from an earlier, longer sequence do not stay
        // visible.
        controlsView.setVisibility(View.GONE);
        slot2View.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);

        if (focusPanel.getVisibility() == View.VISIBLE) {
            infoText.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
            cameraSwitchLayout.setVisibility(View.GONE);
        }

        String vps = deviceCommand.getVantageSequence();
        String[] sequence = vps.split(",");
        int iViewCount = 0;
        // "".split(",") yields one empty entry, which parseInt would reject, so an empty sequence
        // and "-1" are skipped here. Each entry must be a plain integer with no spaces.
        if (vps.length() > 0 && !"-1".equals(vps)) {
            for (String sIndex : sequence) {
                int index = Integer.parseInt(sIndex);
                PtzPreset vp = deviceCommand.getVantagePointAtIndex(index);
                String sTime = vp.getFormattedTimer();
                String sName = vp.getName();
                switch (iViewCount) {
                    case 0:
                        controlsView.setVisibility(View.VISIBLE);
                        slot1NameText.setText(sName);
                        slot1TimeText.setText(sTime);
                        break;
                    case 1:
                        slot2View.setVisibility(View.VISIBLE);
                        slot2NameText.setText(sName);
                        dateText.setText(sTime);
                        break;
                    case 2:
                        bottomPanel.setVisibility(View.VISIBLE);
                        batteryText.setText(sName);
                        slot3TimeText.setText(sTime);
                        break;
                }
                iViewCount++;
                Logger.logDebug(TAG, "View Count = " + iViewCount);
            }
        }

        // With three or more entries the header is hidden. With none, the info text goes and edit
        // mode is toggled only if it is on.
        if (iViewCount > 2) {
            headerView.setVisibility(View.GONE);
        } else if (iViewCount == 0) {
            infoText.setVisibility(View.GONE);
            if (isEditMode) {
                toggleEditMode();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        wakeLock.acquire();
        wifiLock.acquire();
        // Handlers are registered before connect() so its responses have somewhere to go.
        deviceManager.registerHandler(messageHandler, TAG);
        userManager.registerHandler(messageHandler, TAG);
        cacheManager.registerHandler(messageHandler, TAG);
        settingsManager.registerHandler(messageHandler, TAG);
        connect();

        IntentFilter m_IntentFilter = new IntentFilter();
        m_IntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // The flag guards against registering the receiver again on later resumes.
        if (!isFullscreen) {
            registerReceiver(connectivityReceiver, m_IntentFilter);
            isFullscreen = true;
        }

        enableContinueAfterDelay(3000);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. The delay is in milliseconds.
     */
    public void enableContinueAfterDelay(int delay) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                continueAllowed = true;
            }
        }, delay);
    }

    /**
     * Progress state machine for states 0 to 12. The bar counter resets at 0 and 12 and adds 10 at
     * states 1, 3, 4, 6, 7 and 8. For example, 0→1→3→4→6→7→8 gives 10, 20, 30, 40, 50, 60, then
     * 100. States 2, 5 and 11 change no text. This touches views, so it must run on the UI thread.
     */
    public void setPlayerProgress(int progress) {
        // This is stored before the switch because updateStreamingState, called from state 8, acts
        // only when the state is already 8.
        playProgressState = progress;

        playProgressLayout = findViewById(R.id.lay_playProgress);
        Button m_btnContinueWatching = (Button) playProgressLayout.findViewById(R.id.btn_continue_watching);
        // Hidden on every call; only state 10 shows it again.
        m_btnContinueWatching.setVisibility(View.GONE);

        TextView tv_Progress = (TextView) playProgressLayout.findViewById(R.id.tv_playProgress);
        // Cleared on every call; only state 12 shows it again.
        if (disconnectionDummyLayout.getVisibility() == View.VISIBLE) {
            disconnectionDummyLayout.setVisibility(View.GONE);
        }
        switch (progress) {
            case 0:
                // Contacting the server
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_contacting_server));
                if (playProgressBar != null) {
                    progressCounter = 0;
                    playProgressBar.setProgress(progressCounter);
                }
                //Resetting the "optionsBtn"
                resetOptionsButton();
                break;
            case 1:
                // Connecting to the camera
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_connecting_camera));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 2:
                break;
            case 3:
                // Waiting for the camera
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_waiting_camera));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 4:
                // Setting up the player
                tv_Progress.setText(getString(R.string.state_setup_player));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 5:
                break;
            case 6:
                // Starting the player
                tv_Progress.setText(getString(R.string.state_start_player));
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 7:
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                }
                break;
            case 8:
                // The player is now playing
                if (playProgressBar != null) {
                    progressCounter += 10;
                    playProgressBar.setProgress(progressCounter);
                    // The incremented value is overwritten at once, so the bar always ends full
                    // when playing starts.
                    playProgressBar.setProgress(100);
                }
                playProgressLayout.setVisibility(View.GONE);
                updateStreamingState();
                startStreamTimer();

                postToCameraHandler(62);
                break;
            case 9:
                // No network
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.text_state_no_network));
                if (playProgressBar != null) {
                    playProgressBar.setProgress(0);
                }
                if (informationText.getVisibility() == View.VISIBLE) {
                    informationText.setVisibility(View.INVISIBLE);
                }
                break;
            case 10:
                // Viewer idle: offer to continue watching and sound a tone
                int iCounter_EndTime = brightnessLevel;
                m_btnContinueWatching.setOnClickListener(continueWatchingListener);
                m_btnContinueWatching.setVisibility(View.VISIBLE);

                // ToneGenerator volume runs from 0 to 100, so 100 is the loudest. A new generator
                // is created each time state 10 is entered.
                ToneGenerator tg = new ToneGenerator(4, 100);
                tg.startTone(93, iCounter_EndTime);
                tv_Progress.setText(getString(R.string.text_state_viewer_idle));

                if (playProgressBar != null) {
                    playProgressBar.setProgress(100);
                }
                playProgressLayout.setVisibility(View.VISIBLE);
                break;
            case 11:
                playProgressLayout.setVisibility(View.GONE);
                break;
            case 12:
                // Camera offline
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.state_offline));

                isPlaying = true;
                if (playProgressBar != null) {
                    progressCounter = 0;
                    playProgressBar.setProgress(progressCounter);
                }
                if (informationText.getVisibility() == View.VISIBLE) {
                    informationText.setVisibility(View.INVISIBLE);
                }

                disconnectionDummyLayout.setVisibility(View.VISIBLE);
                break;
            default:
                Logger.logError(TAG, "BAD player progress state: " + progress);
                break;
        }
    }

    public void updateStreamingState() {

        if (playProgressState == 8) {

            playProgressLayout = findViewById(R.id.lay_playProgress);
            Button m_btnContinueWatching = (Button) playProgressLayout.findViewById(R.id.btn_continue_watching);
            m_btnContinueWatching.setVisibility(View.GONE);

            TextView tv_Progress = (TextView) playProgressLayout.findViewById(R.id.tv_playProgress);
            // Video Streaming is Off
            if (deviceCommand.getVideoStreaming() == 0) {
                playProgressLayout.setVisibility(View.VISIBLE);
                tv_Progress.setText(getString(R.string.text_video_streaming_is_disabled));

            } else {

                // Posted only while the options panel is hidden.
                if ( optionsLayout.getVisibility() != View.VISIBLE ) {
                    postToCameraHandler(62);
                }


                playProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only in stream mode 3. The delay is brightnessLevel seconds: 1800 gives 1,800,000 ms
     * (30 min) and 43200 gives 43,200,000 ms (12 h). Timer.schedule throws
     * IllegalArgumentException on a negative delay.
     */
    public void startStreamTimer() {
        if (deviceCommand.getStreamMode() == 3) {
            // Cancelling first means only one hide task and one countdown exist at a time. A
            // cancelled java.util.Timer cannot be reused, so a new Timer is built every time.
            cancelTimers();
            hideTimer = new Timer();
            hideTask = new StartCountdownTask();
            hideTimer.schedule(hideTask, brightnessLevel * 1000);
        }
    }

    /**
     * Runs on the Timer's own thread, so all view work is posted with runOnUiThread.
     */
    private class StartCountdownTask extends TimerTask {
        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlayerProgress(10);

                    // A previous countdown is cancelled so two never tick together.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }

                    countdownTimer = new CountdownTimer(30 * 1000, 1000);
                    countdownTimer.start();

                }
            });

        }
    }

    /**
     * Each field is nulled after cancelling, so calling this again does nothing.
     */
    public void cancelTimers() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    public void setBufferProgress(int progress) {
        bufferProgressBar.setProgress(progress);
    }

    /**
     * The null encoding argument is passed through to WebView.loadData as is.
     */
    private void loadEmptyPage(WebView view) {
        String customErrorPageHtml = "<html></html>";
        view.loadData(customErrorPageHtml, "text/html", null);
    }

    /**
     * Only the ASCII space counts, not tabs. Null and "" return false.
     */
    public boolean hasSpace(String spaceCheck) {
        if (spaceCheck != null) {
            for (int i = 0; i < spaceCheck.length(); i++) {
                if (spaceCheck.charAt(i) == ' ') {
                    return true;
                }
            }
        }
        return false;
    }

    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;

    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();
    private final ParameterManager settingsManager = ParameterManager.getInstance();
    private final ServerConfig cacheManager = ServerConfig.getInstance();

    //Screen
    public View headerView, controlsView, slot2View, bottomPanel, cameraView, focusPanel, menuView, settingsView, toolbarView, controlsPanel, overlayView,
            motionAlarmLayout, cameraSettingView;
	public TextView batteryText, infoText, informationText;
	public TextView slot1NameText, slot1TimeText, slot2NameText, dateText, slot3TimeText, statusText;

    //Button Layout
    public View loadingOverlay, optionsLayout, cameraFlashLayout, audioPanel, cameraNameLayout, accessLayout, cameraSwitchLayout, playProgressLayout;
    public RelativeLayout disconnectionDummyLayout;
    public ProgressBar bufferProgressBar;
    public ProgressBar playProgressBar;
    public EditText cameraNameEdit;
    public TextView bufferingText;

    //Param list Items
    private List<PPDeviceParameterModel> deviceParameters = null;
    private List<PPDevicePropertyModel> deviceProperties = null;
    private List<PPConnectionSettingsModel> connectionSettings = null;

    private PPServerInformationModel serverModel = null;

    public boolean isEditMode = false;
	private boolean isPaused = false, connectionRequested = false;
    /**
     * brightnessLevel holds the stream-timer length in seconds, read from the system property in
     * case 200. setPlayerProgress(10) also uses it as the tone length in milliseconds.
     */
    private int progressCounter = 0, brightnessLevel = 0;

    public String deviceId = null, twitterUserName = null, displayName = null, firstName = null, lastName = null;

    //Server info
    private String deviceIoHost = null, deviceIoPort = null, hostName = null, streamingPort = null;

    //Objects Models
    public PPDeviceCommand deviceCommand = null;
    private PPUserInfoModel userInfo = null;

    //Timers
    private Timer hideTimer = null;
    private TimerTask hideTask = null, pendingTask = null;
    private CountdownTimer countdownTimer = null;

    private int playProgressState = 0;
    private boolean continueAllowed = false, isFullscreen = false, isPlaying = false, isSwitching = false, isLocked = false, isPtzEnabled = false;

    /**
     * Dispatches results by request id. Streaming runs 102 (host info) → 104 (streaming server) →
     * 601 (viewer session). User info runs 121 → system property 200 → current measurements 170.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {

        switch (reqid) {
            case 121:
                Logger.logDebug(TAG, "REQ_USER_INFO SUCCESS");

                //Show Settings UI if its a Pro user
                if (userManager.hasProVideoService()) {
                    // The property name differs for pro and free users. Its value comes back in
                    // case 200.
                    settingsManager.requestUserProperty(TAG, "android-pro-countdown_timer_total_seconds");
                    cameraSettingView.setVisibility(View.VISIBLE);
                    cameraSettingView.setBackgroundResource(R.drawable.camera_setting_bg_rect);
                } else {
                    settingsManager.requestUserProperty(TAG, "android-free-countdown_timer_total_seconds");
                }

                userInfo = userManager.getUserInfo();

                // Retrieve linked twitter username
                if ((userInfo.userAuthModelList != null) && (userInfo.userAuthModelList.size() > 0)) {
                    int oAuthlistCount = userInfo.userAuthModelList.size();

                    for (int i = 0; i < oAuthlistCount; i++) {

                        PPUserAuthModel oAuthModelTwitter = userInfo.userAuthModelList.get(i);

                        if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) {
                            deviceCommand.setTwitterStatus(1);
                            twitterUserName = oAuthModelTwitter.sUserName;

                            loadDisplayName();
                            postToCameraHandler(43);
                            break;
                        }
                    }
                }
                break;
            case 161:
                try {
                    Logger.logDebug(TAG, "REQ_PUT_DEVICE_PROPERTY_SUCCESS");
                    sendUserRegistration();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared even when sendUserRegistration throws.
                isPaused = false;
                break;
            case 122:
                try {
                    Logger.logDebug(TAG, "REQ_UPDATE_USER_INFO_SUCCESS");
                    // An empty name or one without a space is stored whole as the first name with
                    // a blank last name. Otherwise the separate first and last name fields are
                    // used.
                    if (displayName.isEmpty() || (!hasSpace(displayName))) {
                        PPApp.appSettings.setUserFirstName(displayName);
                        PPApp.appSettings.setUserLastName("");
                        Logger.logDebug(TAG, "updated m_strUserName = " + displayName);
                    } else {
                        PPApp.appSettings.setUserFirstName(firstName);
                        PPApp.appSettings.setUserLastName(lastName);
                        Logger.logDebug(TAG, "updated m_strFirstName = " + firstName);
                        Logger.logDebug(TAG, "updated m_strLastName = " + lastName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 162:
                try {
                    connectionRequested = false;
                    MotionParamsParser.applyProperties(deviceProperties, deviceCommand);
                    Logger.logDebug(TAG, "REQ_GET_DEVICE_PROPERTY SUCCESS");

                    //If Intial state is AutoShare, update Twitter Warning Button
                    if (deviceCommand.getTwitterAutoShare() == 1) {
                        postToCameraHandler(43);
                    } else {
                        postToCameraHandler(44);
                    }
                    postToCameraHandler(47);
                    DialogHelper.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 170:
                try {
                    List<PPDeviceParameterModel> parameterList = deviceManager.getDeviceParameters();
                    int iListSize = parameterList.size();
                    boolean bRecordingStatu = false;
                    if (iListSize > 0) {
                        // Only the last parameter model in the list is checked. recordStatus
                        // counts as recording only when its value is exactly "1"; null means not
                        // recording.
                        List<PPDeviceParameterInfoModel> deviceParameterInfoList = parameterList.get(iListSize - 1).getDeviceParametersInfoModel();
                        for (PPDeviceParameterInfoModel currentParamInfoModels : deviceParameterInfoList) {
                            if (currentParamInfoModels.getName().equals("recordStatus")) {
                                if (currentParamInfoModels.getValue() != null) {
                                    if (currentParamInfoModels.getValue().equals("1")) {
                                        bRecordingStatu = true;
                                    }
                                }
                            }
                        }
                        Logger.logDebug(TAG, "Record Status = " + bRecordingStatu);
                    }

                    // While recording, parameters are not applied and no connection starts. Only
                    // the buffering overlay is shown, and not when isLocked is set.
                    if ((bRecordingStatu) && (!isSwitching)) {
                        if (!isLocked) {
                            playProgressLayout.setVisibility(View.VISIBLE);
                            bufferingText.setVisibility(View.VISIBLE);
                            loadingOverlay.setVisibility(View.VISIBLE);
                        }
                        Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS FOR RECORDING STATUS CHECK ");
                    } else {

                        Logger.logDebug(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER SUCCESS");
                        deviceParameters = deviceManager.getDeviceParameters();
                        MotionParamsParser.applyParameters(deviceParameters, deviceCommand);
                        cancelRecordStatusCheck();

                        if (!isSwitching) {
                            // Set before connect() so a later result of this request takes the
                            // branch below instead of connecting again.
                            isSwitching = true;
                            bufferingText.setVisibility(View.GONE);
                            loadingOverlay.setVisibility(View.GONE);
                            connect();
                        } else {
                            // Handle flash
                            if (deviceCommand.getFlashOn() == -1) {
                                postToCameraHandler(28);
                            } else {
                                postToCameraHandler(27);
                            }

                            // Handle Motion Detection Initial State
                            if (deviceCommand.getMotionStatus() == 1) {
                                postToCameraHandler(19);
                            } else {
                                postToCameraHandler(20);
                            }

                            // Handle Auditory Detection Initial State
                            if (deviceCommand.getAudioDetectionStatus() == 1) {
                                postToCameraHandler(58);
                            } else {
                                postToCameraHandler(57);
                            }

                            if (deviceCommand.getRobotConnectionStatus() != 0) {
                                postToCameraHandler(64);
                            } else {
                                postToCameraHandler(63);
                            }

                            // Handle Twitter Warning Initial State
                            if (deviceCommand.getTwitterWarningStatus() == 1) {
                                postToCameraHandler(45);
                            } else {
                                postToCameraHandler(46);
                            }



                            if (deviceCommand.getAlwaysRecordMaxStatus() == 1) {
                                postToCameraHandler(55);
                            } else {
                                postToCameraHandler(54);
                            }

                            postToCameraHandler(32);
                            postToCameraHandler(14);
                            postToCameraHandler(69);
                            postToCameraHandler(77);
                            postToCameraHandler(41);
                            postToCameraHandler(42);
                            postToCameraHandler(21);
                            postToCameraHandler(83);
                            postToCameraHandler(84);


                            DialogHelper.dismiss();

                            if (deviceCommandListener != null) {
                                deviceCommandListener.getLatestParamFromServer(true);
                            }

                            deviceManager.requestCurrentMeasurements(TAG, deviceId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 200:
                try {

                    Logger.logDebug(TAG, "REQ_GET_SYSTEM_PROPERTY SUCCESS");
                    // Specific Case for Stream Timer. Hence, Grap & register it here.
                    String strBrightnessLevel;
                    try {
                        // A non-numeric string leaves brightnessLevel at its previous value, which
                        // starts at 0. A result that is not a String is caught by the outer catch,
                        // and then the measurements request is skipped.
                        strBrightnessLevel = (String) result;
                        brightnessLevel = Integer.parseInt(strBrightnessLevel);

                        // Ensure a proper return Value if nothing is returned
                        if (brightnessLevel < 0) {
                            if (userManager.hasProVideoService()) {
                                brightnessLevel = 43200;
                            } else {
                                brightnessLevel = 1800;
                            }
                        }
                    } catch (NumberFormatException exception) {
                        exception.printStackTrace();
                    }

                    // Start the Stream Timer
                    if (playProgressState == 8) {
                        startStreamTimer();
                    }

                    deviceManager.requestCurrentMeasurements(TAG, deviceId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 102:
                connectionSettings = cacheManager.getConnectionSettings();
                if (connectionSettings != null) {
                    String sSSLDeviceIo;
                    for (PPConnectionSettingsModel currConnSetting : connectionSettings) {
                        for (PPServerInformationModel currServerInfo : currConnSetting.getServerInformation()) {
                            // Every "deviceio" entry overwrites the last, so the final one in the
                            // list wins.
                            if (currServerInfo.getType().equals("deviceio")) {
                                if (currServerInfo.getSsl().equalsIgnoreCase("true")) {
                                    sSSLDeviceIo = "true";
                                    deviceIoHost = "https://" + currServerInfo.getHost();
                                } else {
                                    sSSLDeviceIo = "false";
                                    deviceIoHost = "http://" + currServerInfo.getHost();
                                }
                                deviceIoPort = currServerInfo.getPort();

                                PPApp.appSettings.setDeviceIoHost(deviceIoHost);
                                PPApp.appSettings.setDeviceIoPort(deviceIoPort);
                                PPApp.appSettings.setDeviceIoSsl(sSSLDeviceIo);

                                Logger.logDebug(TAG, "device io,  sHostName = " + deviceIoHost);
                                Logger.logDebug(TAG, "device io,  sPortNum = " + deviceIoPort);
                                Logger.logDebug(TAG, "device io,  sSSL = " + sSSLDeviceIo);
                            }
                        }
                    }
                }

                // Reset to state 0 before asking for the streaming server.
                setPlayerProgress(0);

                cacheManager.requestServer(TAG, "streaming", deviceId, "true", null, "presence", "presence");
                Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION SUCCESS");
                break;
            case 104:
                serverModel = cacheManager.getServerModel();
                // A non-streaming reply leaves streamingInfo unchanged, but requestConnection
                // still runs.
                if (serverModel.getType().equals("streaming")) {
                    if (serverModel.getSsl().equalsIgnoreCase("true")) {
                        streamingInfo.bWebsocketServerSsl = true;
                        hostName = "https://" + serverModel.getHost();
                    } else {
                        streamingInfo.bWebsocketServerSsl = false;
                        hostName = "http://" + serverModel.getHost();
                    }

                    streamingInfo.sWebsocketServer = serverModel.getHost();
                    streamingInfo.sWebsocketPort = serverModel.getPort();
                    streamingPort = serverModel.getPort();

                    Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  HostStreaming = " + hostName);
                    Logger.logDebug("PPVideoCallViewer", "REQ_GET_SERVER Streaming,  PortStreaming  = " + streamingPort);
                }
                requestConnection();
                Logger.logDebug(TAG, "REQ_GET_SERVER SUCCESS");

                break;
            case 601:
                // Dismiss any prompts.
                DialogHelper.dismiss();

                Logger.logDebug(TAG, "REQ_GET_STREAMING_SESSION_VIEWER SUCCESS");

                try {
                    // Build the websocket server URL
                    if (streamingInfo.sWebsocketServer != null) {
                        StringBuilder sbURL = new StringBuilder();
                        if (streamingInfo.bWebsocketServerSsl) {
                            sbURL.append("wss://");
                        } else {
                            sbURL.append("ws://");
                        }
                        sbURL.append(streamingInfo.sWebsocketServer);
                        sbURL.append(":");
                        sbURL.append(streamingInfo.sWebsocketPort);
                        sbURL.append("/streaming/viewer");
                        STREAMING_URL = sbURL.toString();
                    }

                    setPlayerProgress(1);

                    userManager.requestUserInfo(TAG, null, null);

                    // The websocket is not opened once the activity is finishing.
                    if (!isFinishing()) {
                        isPtzEnabled = true;
                        connectWebSocket();
                    }

                    postToCameraHandler(61);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 141:
                DialogHelper.dismiss();
                Logger.logDebug(TAG, "REQ_TWITTER_USER_INFO SUCCESS");

                // Retrieve linked twitter username
                if ((userInfo.userAuthModelList != null) && (userInfo.userAuthModelList.size() > 0)) {
                    int oAuthlistCount = userInfo.userAuthModelList.size();

                    for (int i = 0; i < oAuthlistCount; i++) {
                        PPUserAuthModel oAuthModelTwitter = userInfo.userAuthModelList.get(i);

                        if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) {
                            deviceCommand.setTwitterStatus(1);
                            twitterUserName = oAuthModelTwitter.sUserName;

                            //Intialize Display Name
                            loadDisplayName();
                            postToCameraHandler(43);
                            postToMainHandler(43);
                            break;

                        }
                    }
                }
                break;
        }
    }
}
