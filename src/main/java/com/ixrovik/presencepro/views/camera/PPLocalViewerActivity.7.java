package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.logging.PPLog;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.PtzPreset;
import com.ixrovik.virtuoso.requests.RequestManager;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
    private static String STREAMING_URL = "ws://viewer.streaming.example:8080/streaming/viewer";
    private final Handler mainHandler = new MainUiHandler(this);
    private final Handler cameraHandler = new CameraHandler(this);

    public ImageView logoImage;
    public TextView labelText;
    public ImageView iconImage;
    public ImageView arrowImage;
    public ImageView snapshotImage;
    public ImageView batteryIcon;
    public ImageView signalIcon;
    public TextView signalText;
    public TextView errorText;
    public TextView infoText;

    public Button connectButton;
    public TextView hintText;
    public EditText vantagePointNameEdit;
    public StreamPlayer cameraController = null;
    public Context appContext = null;
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();
    public a.a.a.d commandSender = new a.a.a.d();
    public JSONObject cameraJson = null;
    public PPStreamingInfo streamingInfo = null;
    private PowerManager.WakeLock cpuWakeLock = null;
    private WifiManager.WifiLock wlanLock = null;
    public static boolean isActive = false;
    private static boolean engineErrorPending = false;
    private Message pendingMessage = null;
    private final RequestManager connectionHelper = new RequestManager(messageHandler);
    private final ParameterManager settingsManager = ParameterManager.getInstance();
    private final ServerConfig cacheManager = ServerConfig.getInstance();
    public View headerView;
    public View controlsView;
    public View slot2View;
    public View bottomPanel;
    public View cameraNameLayout = null;
    public View controlsView2 = null;
    public View recordingLayout = null;
    public View focusPanel = null;
    public View controlsView1 = null;
    public View controlsView22 = null;
    public View audioPanel = null;
    public boolean autoReconnect = true;
    public View motionDetectionOption = null;
    public View leftPanel = null;
    public ToggleButton audioToggle = null;
    public View cameraNameLayout2 = null;
    public EditText cameraNameEdit = null;
    public View accessLayout = null;
    public View controlsView7 = null;
    public TextView vantagePointCountText = null;
    public View controlsView8 = null;
    public View armCountdownLayout = null;
    public View cmdView = null;
    public View maxRecordLayout = null;
    public View controlsView9 = null;
    public View motionAlarmLayout = null;
    public ToggleButton flipToggle = null;
    public View allowVideoStreamingLayout = null;
    public View rotatePanel = null;
    public View speakerVolumeLayout = null;
    public View cameraSettingView = null;
    public TextView bitrateText = null;
    public EditText portInput = null;
    public boolean isEditMode = false;
    public int vantagePointIndex = 0;
    public EditText ipInput = null;
    public EditText twitterTweetDescriptionEdit = null;
    public EditText displayNameEdit = null;
    public View optionsLayout = null;
    public View cameraSwitchLayout = null;
    public View cameraBackOption = null;
    public Button cameraOptionButton = null;
    private ScrollView logScroll = null;
    public TextView informationText = null;
    public ToggleButton modeToggle1 = null;
    public ToggleButton blackOutToggle = null;
    public ToggleButton detectAudioToggle = null;
    public ToggleButton allowAudioToggle = null;
    public ToggleButton allowVideoToggle = null;
    public ToggleButton modeToggle8 = null;
    public ToggleButton modeToggle9 = null;
    private int brightnessLevel = 0;
    private int playerErrorCount = 0;
    public String deviceId = null;
    public String cameraName = null;
    public PPDeviceCommand deviceCommand = null;
    private GestureDetector gestureDetector = null;
    private Timer reconnectTimer = null;
    private TimerTask heartbeatTask = null;
    private SoundPool shutterSoundPool = null;
    private int shutterSoundId = 0;
    private int playProgressState = 0;
    private boolean continueAllowed = false;
    private boolean isFullscreen = false;
    private boolean isPtzEnabled = false;
    private boolean isNightMode = false;
    private Timer pingTimer = null;
    private TimerTask pingTask = null;
    private Timer commTimer = null;
    private TimerTask commTimerTask = null;
    private Timer statsTimer = null;
    private TimerTask statsTask = null;
    private Handler mainHandler3 = new Handler();

    // Restarts the 30 second countdown on the UI thread
    private class CountdownRestartTask extends TimerTask {
        @Override
        public void run() {
            PPLocalViewerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's thread, so the UI work is moved to the
                    // UI thread.
                    setPlayerProgress(10);
                    if (countdownTimer != null) {
                        // The previous countdown is cancelled first so that only one runs. 30000
                        // ms with 1000 ms ticks gives 30 ticks.
                        countdownTimer.cancel();
                    }
                    countdownTimer = new CountdownTimer(30000L, 1000L);
                    countdownTimer.start();
                }
            });
        }
    }

    private void sendDeviceParams() {
        // These two messages are posted before the parameters are converted, so they go out even
        // if the conversion throws.
        postToCameraHandler(26);
        postToCameraHandler(30);
        try {
            final Object[] deviceParameters = com.ixrovik.virtuoso.settings.MotionParamsParser.toDeviceParameters(deviceCommand);
            JSONObject jsonObj = new JSONObject();
            // The id joins the device id and the user id with "::". For example, "abc" and "42"
            // give "abc::42".
            String sDeviceId = AppUtils.getDeviceUuid(appContext) + "::" + PPApp.appSettings.getUserId();
            // The inner catch lets the request still be sent even if adding one of the fields
            // fails.
            try {
                jsonObj.put("EspToken", PPApp.appSettings.getAuthToken());
                jsonObj.put("DeviceId", sDeviceId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Send Device Params to Server
            connectionHelper.updateDeviceParameters(500, jsonObj, deviceParameters);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendDeviceNameUpdate() {
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObjDevice = new JSONObject();

        try {
            jsonObj.put("UserKey", PPApp.appSettings.getApiKey());
            jsonObj.put("deviceId", this.deviceId);
            jsonObjDevice.put("desc", deviceCommand.getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This is sent even if filling the JSON failed, carrying whatever fields were added.
        this.connectionHelper.updateDevice(154, jsonObj, jsonObjDevice);
    }

    // Refresh the Option Button caption to "Option"
    private void resetOptionsButton() {
        String done = PPApp.appContext.getString(R.string.option_camera_btn_done);
        String option = PPApp.appContext.getString(R.string.option_camera_btn_option);
        // The caption is switched back only while it reads "done". Alpha 0.4 dims the button.
        if (cameraOptionButton.getText() != null && cameraOptionButton.getText().equals(done)) {
            cameraOptionButton.setText(option);
            cameraOptionButton.setAlpha(0.4f);
        }
        if (cameraBackOption.getVisibility() == View.INVISIBLE) {
            cameraBackOption.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister broadcast listeners
        try {
            // The receiver is unregistered only when the flag says it was registered. If it was
            // not actually registered, the IllegalArgumentException is caught.
            if (isFullscreen) {
                unregisterReceiver(receiver);
                isFullscreen = false;
            }
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
        postToMainHandler(13);
        if (commandSender != null) {
            commandSender.b();
        }
        stopPlayer();
        deviceManager.unregisterHandler(TAG);
        userManager.unregisterHandler(TAG);
        cacheManager.unregisterHandler(TAG);
        settingsManager.unregisterHandler(TAG);
        // Clearing the static flag lets the next player's first engine error schedule a retry.
        engineErrorPending = false;
        wlanLock.release();
        cpuWakeLock.release();
        cancelRecordStatusCheck();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        isActive = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back has three outcomes. With the options open and autoReconnect false, it works inside
        // the option panels. Otherwise it tears the stream down, but only once the stream has
        // become ready. Before that point, back presses are ignored.
        final boolean bShowOptions = (optionsLayout.getVisibility() == View.VISIBLE);
        if (bShowOptions && !autoReconnect) {
            // While the vantage editor is visible, back does nothing.
            if (controlsView22.getVisibility() != View.VISIBLE) {
                if (audioPanel.getVisibility() == View.VISIBLE) {
                    // With the vantage panel open, back acts as a tap on the button labelled Save
                    // in showVantagePoint.
                    errorText.performClick();
                } else {
                    cameraBackOption.setVisibility(View.INVISIBLE);
                    cameraOptionButton.setVisibility(View.VISIBLE);
                    infoText.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    controlsView2.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.GONE);
                    controlsView1.setVisibility(View.GONE);
                    cameraNameLayout.setVisibility(View.VISIBLE);
                    controlsView22.setVisibility(View.GONE);
                    audioPanel.setVisibility(View.GONE);
                    autoReconnect = true;
                }
            }
        } else {
            if (continueAllowed) {
                PPApp.appSettings.setViewerOpen(false);
                PPApp.appSettings.setStreamingOpen(false);
                stopPlayer();
                cancelTimers();
                setPlayerProgress(11);
                // When the Twitter web view status is 1, only message 52 is posted. The message
                // 13, the sender call and the message 7 below are skipped, and isActive stays set.
                if (deviceCommand.getTwitterWebViewStatus() == 1) {
                    postToCameraHandler(52);
                } else {
                    postToMainHandler(13);
                    if (commandSender != null) {
                        commandSender.b();
                    }

                    postToCameraHandler(7);
                    isActive = false;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While the progress state is 8, every touch restarts the stream timer. The event is still
        // dispatched as usual.
        if (playProgressState == 8) {
            startStreamTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean isNotInCall() {
        // Any status other than 1, including 0, counts as not in a call.
        return (deviceCommand.getCallStatus() != 1);
    }

    public void startStream() {

        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        // Reset so that errors from the new player can queue a retry.
        engineErrorPending = false;


        PPDeviceInfoModel dInfo = deviceManager.getDevice(deviceId);
        if (dInfo != null) {
            if (dInfo.nDeviceType == 23) {

            }
        }

        String mPath = null;
        try {
            if (streamingInfo.sVideoServer != null) {
                mPath = "rtsp://" + streamingInfo.sVideoServer + "/ppcvideoserver/" + streamingInfo.sSessionId;

                // Rebuild the URL with the session id as credentials, dropping the port
                Pattern uri = Pattern.compile("rtsp://(.+):(\\d*)/(.+)");
                Matcher matcher = uri.matcher(mPath);
                matcher.find();
                mPath = "rtsp://" + streamingInfo.sSessionId + ":" + streamingInfo.sSessionId + "@" + matcher.group(1) + "/" + matcher.group(3);
            } else {
                Toast.makeText(PPLocalViewerActivity.this.appContext, "ERROR TO GENERATE URL FROM SERVER", Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraController == null) {
            cameraController = new StreamPlayer(this, this);
            cameraController.prepare();
            cameraController.play(mPath);
        }
    }

    public synchronized void stopPlayer() {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
    }

    public void postToMainHandler(int cmd) {
        // pendingMessage holds only the most recently posted message. Each call overwrites it.
        pendingMessage = mainHandler.obtainMessage();
        pendingMessage.what = cmd;
        mainHandler.sendMessage(pendingMessage);
    }

    public void postMessageToMainHandler(Message message) {
        // A Message that is already queued cannot be sent again, so callers must pass a fresh one.
        pendingMessage = message;
        mainHandler.sendMessage(pendingMessage);
    }

    public void postToCameraHandler(int cmd) {
        pendingMessage = Message.obtain();
        pendingMessage.what = cmd;
        cameraHandler.sendMessage(pendingMessage);
    }

    private void connectWebSocket() throws a.a.a.e, URISyntaxException {
        setPlayerProgress(2);
        // When a() returns false, c() is tried first. A new connection to STREAMING_URL is opened
        // only if c() also returns false. Building the URI can throw URISyntaxException out of
        // this method.
        if (!commandSender.a()) {
            boolean isReconnected = commandSender.c();
            if (!isReconnected) {
                commandSender.a(new URI(STREAMING_URL), listener);
            }
        } else if (isPtzEnabled) {
            commandSender = null;
            commandSender = new a.a.a.d();
            commandSender.a(new URI(STREAMING_URL), listener);
        }
        // The flag is cleared on every path, so a forced replacement happens at most once per time
        // it is set.
        isPtzEnabled = false;
    }

    // Enable or disable user interaction with the option controls
    public void setControlsEnabled(boolean status) {
        motionDetectionOption.setClickable(status);
        leftPanel.setClickable(status);
        cameraNameLayout2.setClickable(status);
        controlsView8.setClickable(status);
        flipToggle.setEnabled(status);
        armCountdownLayout.setEnabled(status);
        cmdView.setEnabled(status);
        controlsView9.setEnabled(status);
        maxRecordLayout.setEnabled(status);
        speakerVolumeLayout.setEnabled(status);
        cameraSettingView.setEnabled(status);
        detectAudioToggle.setEnabled(status);
        allowAudioToggle.setEnabled(status);
        allowVideoToggle.setEnabled(status);
        cameraSwitchLayout.setEnabled(status);
        cameraNameEdit.setEnabled(status);
        vantagePointNameEdit.setEnabled(status);
        ipInput.setEnabled(status);
        twitterTweetDescriptionEdit.setEnabled(status);
        displayNameEdit.setEnabled(status);
        portInput.setEnabled(status);
        blackOutToggle.setEnabled(status);
        modeToggle1.setEnabled(status);
        modeToggle8.setEnabled(status);
        modeToggle9.setEnabled(status);
        controlsView7.setEnabled(status);
        connectButton.setEnabled(status);

        // The audio toggle is only enabled for selected cameras 1 and 2
        if (status && ((deviceCommand.getSelectedCamera() == 1) || (deviceCommand.getSelectedCamera() == 2))) {
            audioToggle.setEnabled(true);
        } else {
            audioToggle.setEnabled(false);
        }
    }

    public void resetStreamSettings() {
        deviceCommand.setStreamStatus(0);
        // The default selected camera is 4, so after a reset setControlsEnabled(true) leaves the
        // audio toggle disabled.
        deviceCommand.setSelectedCamera(4);
        deviceCommand.setFlashOn(0);
        deviceCommand.setMotionCountDownTime(30);
        deviceCommand.setMotionActivatedAlarm(0);
        deviceCommand.setMotionSensitivity(20);
        deviceCommand.setMotionRecordSeconds(30);
        deviceCommand.setAudioStreaming(1);
        deviceCommand.setVideoStreaming(1);
        deviceCommand.setAccessCameraSettings(1);
        deviceCommand.setCameraName(cameraName);
        deviceCommand.setRobotConnectionStatus(0);
        deviceCommand.setPrivacyWarningText(getString(R.string.text_default_privacy_warning_text));
        deviceCommand.setTwitterWarningStatus(0);
        deviceCommand.setTwitterStatus(0);
        deviceCommand.setTwitterAutoShare(0);
        deviceCommand.setTwitterDescription("Checkout video on my Android ");
        brightnessLevel = 1800;
    }

    public void showVantagePoint() {
        // Populate text boxes with appropriate values
        final List<PtzPreset> points = deviceCommand.getVantagePointLocations();
        // An index past the end of the stored list falls back to a default name. Indices 0 to 2
        // get the stock names and any higher index shows "Bad Point". The hint then shows
        // formatDuration(10).
        if (points.size() > vantagePointIndex) {
            PtzPreset point = points.get(vantagePointIndex);
            vantagePointNameEdit.setText(point.getName());
            hintText.setText(point.getFormattedTimer());
        } else {
            switch (vantagePointIndex) {
                case 0:
                    vantagePointNameEdit.setText(R.string.vantage_point_1);
                    break;
                case 1:
                    vantagePointNameEdit.setText(R.string.vantage_point_2);
                    break;
                case 2:
                    vantagePointNameEdit.setText(R.string.vantage_point_3);
                    break;
                default:
                    vantagePointNameEdit.setText("Bad Point");
                    break;
            }
            hintText.setText(formatDuration(10));

        }

        // Set the edit button captions
        errorText.setText(R.string.button_save);
        signalText.setText(R.string.delete);
        errorText.setVisibility(View.VISIBLE);
        signalText.setVisibility(View.VISIBLE);

        // Reveal the view
        controlsView22.setVisibility(View.GONE);
        cameraBackOption.setVisibility(View.GONE);
        infoText.setVisibility(View.GONE);
        focusPanel.setVisibility(View.GONE);
        audioPanel.setVisibility(View.VISIBLE);
        cameraSwitchLayout.setVisibility(View.GONE);
    }

    public void toggleEditMode() {
        // Entering edit mode disables the four panels and shows the icons. Leaving it reverses
        // both.
        if (isEditMode) {
            isEditMode = false;
            infoText.setText(R.string.edit);
            headerView.setEnabled(true);
            controlsView.setEnabled(true);
            slot2View.setEnabled(true);
            bottomPanel.setEnabled(true);
            logoImage.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
            arrowImage.setVisibility(View.GONE);
            snapshotImage.setVisibility(View.GONE);
            batteryIcon.setVisibility(View.GONE);
            signalIcon.setVisibility(View.GONE);
        } else {
            isEditMode = true;
            infoText.setText(R.string.done);
            headerView.setEnabled(false);
            controlsView.setEnabled(false);
            slot2View.setEnabled(false);
            bottomPanel.setEnabled(false);
            logoImage.setVisibility(View.VISIBLE);
            iconImage.setVisibility(View.VISIBLE);
            arrowImage.setVisibility(View.VISIBLE);
            snapshotImage.setVisibility(View.VISIBLE);
            batteryIcon.setVisibility(View.VISIBLE);
            signalIcon.setVisibility(View.VISIBLE);
        }
    }

    // Update the View Count indicators
    private void updateViewCountLabels() {
        String vps = deviceCommand.getVantageSequence();
        String[] sequence = vps.split(",");
        int iViewCount = 0;
        // The length check is needed because "".split(",") yields one empty part and would
        // otherwise count as one point. A value of "-1" also hides the label.
        if (vps.length() > 0 && !"-1".equals(vps)) {
            for (String part : sequence) {
                // The label shows how many parts there are, capped at 3. For example, "4,7" shows
                // "2", and five parts still show "3".
                switch (iViewCount) {
                    case 0:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("1");
                        break;
                    case 1:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("2");
                        break;
                    case 2:
                        vantagePointCountText.setVisibility(View.VISIBLE);
                        vantagePointCountText.setText("3");
                        break;
                }
                iViewCount++;
            }
        } else {
            vantagePointCountText.setVisibility(View.INVISIBLE);
        }
    }

    // Setup a timer to scroll the scroll view to the top of a panel after a delay
    private void scheduleScrollTo(long timeout, LinearLayout panel) {
        final LinearLayout dropDown = panel;
        // The panel's top is read when the scroll is scheduled, not when it fires. smoothScrollBy
        // moves by that amount relative to the current position.
        final int top = dropDown.getTop();
        pingTimer = new Timer();
        pingTask = new TimerTask() {
            @Override
            public void run() {
                logScroll.smoothScrollBy(0, top);
                // Cancelling its own Timer from inside the task is allowed and makes this a
                // one-shot scroll.
                cancelScrollTask();
            }
        };
        pingTimer.schedule(pingTask, timeout);
    }

    // Cancel the timer that auto-scrolls the view
    private void cancelScrollTask() {
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        if (pingTask != null) {
            pingTask.cancel();
            pingTask = null;
        }
    }

    //Update the saving information to the camera screen
    public void showSavingMessage(long releaseTime) {
        // new Handler() binds to the calling thread's Looper, so this method has to be called from
        // a thread that has one, such as the UI thread.
        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                informationText.setText(getString(R.string.saving_cloud));
            }
        }, releaseTime);
    }

    //Hide the saving information from the camera screen
    public void hideSavingMessage(long releaseTime) {
        // Same rule as showSavingMessage: the calling thread must have a Looper.
        final Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                informationText.setVisibility(View.INVISIBLE);
            }
        }, releaseTime);
    }

    // Setup a timer to reset the camera screen indicators and stream record status after a delay
    public void scheduleStatusReset(long timeout) {

        statsTimer = new Timer();
        // The task runs on the Timer thread, so it posts messages to the handlers instead of
        // touching views itself.
        statsTask = new TimerTask() {
            @Override
            public void run() {
                isNightMode = false;
                postToMainHandler(24);
                postToCameraHandler(24);
                deviceCommandListener.recordStreamStatus(0);
                // Clears the fields after the single run, so the next call to cancelStatusReset
                // finds nothing left to cancel.
                cancelStatusReset();
            }
        };
        statsTimer.schedule(statsTask, timeout);
    }

    // Cancel the timer that resets the indicators
    private void cancelStatusReset() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (statsTask != null) {
            statsTask.cancel();
            statsTask = null;
        }
    }

    // Cancel the communication timer
    public void cancelCommTimers() {
        if (commTimer != null) {
            commTimer.cancel();
            commTimer = null;
        }
        if (commTimerTask != null) {
            commTimerTask.cancel();
            commTimerTask = null;
        }
    }

    /**
     * Loads the shutter sound into a sound pool and plays it once loaded
     */
    public void loadShutterSound() {
        this.shutterSoundPool = null;
        this.shutterSoundId = 0;
        // SoundPool.Builder and AudioAttributes exist only from API 21. Older releases use the
        // constructor with a notification stream type.
        if (Build.VERSION.SDK_INT >= 21) {
            // When running on Lollipop or newer, use the SoundPool new Builder pattern
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            this.shutterSoundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(audioAttributes)
                    .build();
            this.shutterSoundId = this.shutterSoundPool.load(appContext, R.raw.camera_shutter, 1);
        } else {
            this.shutterSoundPool = new SoundPool(2, AudioManager.STREAM_NOTIFICATION, 1);
            this.shutterSoundId = this.shutterSoundPool.load(appContext, R.raw.camera_shutter, 1);
        }
        // load() is asynchronous, so the sound is played from the completion callback rather than
        // straight after load().
        this.shutterSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Play the loaded sample
                playShutter();
            }
        });
    }

    // Play the shutter sound using the sound pool object
    private void playShutter() {
        this.shutterSoundPool.play(this.shutterSoundId, 1f, 1f, 1, 0, 1f);
    }

    //Continuously check for camera status
    private void scheduleRecordStatusCheck(long timeout) {
        reconnectTimer = new Timer();
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                PPLog.debug(TAG, "Check record status again");
                deviceManager.requestCurrentMeasurements(TAG, deviceId);
            }
        };
        // The first request goes out after the timeout, then every 2000 ms until
        // cancelRecordStatusCheck runs. For example, a timeout of 1000 sends requests at 1 s, 3 s,
        // 5 s and so on.
        reconnectTimer.schedule(heartbeatTask, timeout, 2000);
    }

    //Cancel all status timers
    private void cancelRecordStatusCheck() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    // Pass unhandled touches to the gesture detector while the stream is shown and camera settings are accessible
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean retVal = super.onTouchEvent(me);
        final boolean bEditVantage = (controlsView22.getVisibility() == View.VISIBLE);
        final boolean bShowOptions = (optionsLayout.getVisibility() == View.VISIBLE);
        // This is true when the access setting is anything but 1. Gestures are therefore handled
        // only when getAccessCameraSettings() returns 1.
        final boolean bCameraAccess = deviceCommand.getAccessCameraSettings() != 1;

        // Gestures get the event only when all of these hold: the stream has become ready, the
        // activity did not consume the event, the options are hidden or the vantage editor is
        // showing, and the robot connection status is non-zero.
        if (continueAllowed && !bCameraAccess && !retVal && (!bShowOptions || bEditVantage) && deviceCommand.getRobotConnectionStatus() != 0) {
            retVal = gestureDetector.onTouchEvent(me);
        }
        return retVal;
    }

    /**
     * Show an alert box for a communication error; dismissing it closes the activity
     */
    private void showCommunicationError() {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(appContext);
        alt_bld.setMessage(R.string.communication_error).setCancelable(false).setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // return to the caller activity
                finish();
            }
        });
        AlertDialog alert11 = alt_bld.create();
        alert11.show();
    }

    @Override
    public void onPlayerMessage(String sMsg) {
        // Every player message, whatever its text, sets progress state 6.
        setPlayerProgress(6);
    }

    @Override
    public void onPlayerWarning(String sWarning) {
    }

    @Override
    public void onPlayerReachEnd() {
        // Unlike the engine-error path, this has no pending flag, so each end-of-stream call
        // queues its own delayed retry.
        mainHandler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraController != null) {
                    cameraController.release();
                    cameraController = null;
                }

                final ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

                // If there is any surface view, remove
                if (mContainer.getChildAt(1) != null) {
                    mContainer.removeViewAt(1);
                }
                PPLog.debug(TAG, "onPlayerReachEnd Runnable");
                playerErrorCount++;

                postToCameraHandler(5);
            }
        }, playerErrorCount >= 10 ? 10000L : 5000L);

        // This is posted at once, while the release and the message 5 in the runnable above run
        // only after the delay.
        postToCameraHandler(61);
    }

    @Override
    public void onPlayerEngineError(String sWarning) {
        // This static flag lets only one engine-error retry be queued at a time. It is cleared
        // again by startStream, onStreamReady and onPause, so the next player can schedule its own
        // retry.
        if (engineErrorPending == false) {
            engineErrorPending = true;
            mainHandler3.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraController != null) {
                        cameraController.release();
                        cameraController = null;
                    }
                    final ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

                    // If there is any surface view, remove
                    if (mContainer.getChildAt(1) != null) {
                        mContainer.removeViewAt(1);
                    }
                    PPLog.debug(TAG, "onPlayerEngineError Runnable");
                    playerErrorCount++;

                    postToCameraHandler(5);
                }
            }, playerErrorCount >= 10 ? 10000L : 5000L);

            // Sent immediately; the teardown and retry in the runnable wait for the delay.
            postToCameraHandler(61);
        }
    }

    @Override
    public void onStreamReady() {
        setPlayerProgress(8);
        engineErrorPending = false;
        // Once set, back presses tear the stream down and touch gestures reach the gesture
        // detector.
        continueAllowed = true;
    }
}
